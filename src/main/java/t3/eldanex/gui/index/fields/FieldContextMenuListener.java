/*
 * Builds a right-click menu for the index field table. The menu offers to move the single selected
 * row one place up or down and leaves out any move that would go past either end of the table.
 */
package t3.eldanex.gui.index.fields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.swt.UiThread;
import app.utils.gui.ContextMenuItem;

class FieldContextMenuListener implements MenuDetectListener {

	final  IndexFieldsPanel docsList;
	
	FieldContextMenuListener(IndexFieldsPanel docsList) {
		this.docsList = docsList;
	}

	@Override
	public void menuDetected(MenuDetectEvent e) {
		
		// With zero or several rows selected, the method returns before it creates or installs a
		// menu.
		if (docsList.fieldTable.getSelection().length != 1 ){
			return;
		}
		
		// The first and last rows are found by comparing item identity with the selection, so a
		// table with one row gets neither move entry.
		boolean start = docsList.fieldTable.getItems()[0] == docsList.fieldTable.getSelection()[0];
		boolean end = docsList.fieldTable.getItems()[docsList.fieldTable.getItemCount() -1] == docsList.fieldTable.getSelection()[0];

		final Menu menu = new Menu(docsList.fieldTable.getShell(), SWT.POP_UP);
		docsList.fieldTable.addDisposeListener(disposeEvent-> menu.dispose());
		docsList.fieldTable.setMenu(menu);
		if (!UiThread.isDisposed(menu)) {
			for (MenuItem item : menu.getItems()) {
				item.dispose();
			}
		}
		
		if(!start){
			// The selection index is read when the entry is chosen, not when the menu is built;
			// for example, with row 2 selected, "Move up" calls moveField(2, 1).
			ContextMenuItem.addItem("Move up", menu, event -> docsList.moveField(docsList.fieldTable.getSelectionIndex(), docsList.fieldTable.getSelectionIndex() - 1));
		}
		if(!end){
			ContextMenuItem.addItem("Move down", menu, event -> docsList.moveField(docsList.fieldTable.getSelectionIndex(), docsList.fieldTable.getSelectionIndex() + 1));
		}
	}

}
