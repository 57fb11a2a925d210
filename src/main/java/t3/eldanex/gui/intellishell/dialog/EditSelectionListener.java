/*
 * Passes a click on the context menu's edit item to the tab's editSelectedUnits, reaching the tab
 * through the context menu listener's owner.
 */
package t3.eldanex.gui.intellishell.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditSelectionListener extends SelectionAdapter
{
	final ContextMenuListener owner;


	EditSelectionListener(ContextMenuListener contextMenuListener)
	{
		owner = contextMenuListener;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.owner.editSelectedUnits();
	}
}
