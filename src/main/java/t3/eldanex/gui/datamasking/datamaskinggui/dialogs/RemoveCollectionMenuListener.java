/*
 * Passes each menu selection on to the toolbar's handleSelection and ignores the event itself, the
 * same routing DontUpdateListener uses.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveCollectionMenuListener extends SelectionAdapter
{
	final CollectionTreeToolBar target;

	RemoveCollectionMenuListener(CollectionTreeToolBar c) {target = c;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		target.handleSelection();
	}

}
