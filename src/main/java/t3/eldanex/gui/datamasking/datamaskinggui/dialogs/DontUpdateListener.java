/*
 * Forwards every selection of the widget it is attached to straight to the toolbar's
 * handleSelection, ignoring the event's details.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DontUpdateListener extends SelectionAdapter
{
	final CollectionTreeToolBar target;

	DontUpdateListener(CollectionTreeToolBar target) {this.target = target;}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		target.handleSelection();
	}

}
