/*
 * Enables the remove button only while exactly one table row is selected, as reported by
 * getSelectedItem, and ignores events once the button is disposed.
 */
package t3.eldanex.gui.index.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.UiThread;

class RemoveButtonUpdater extends SelectionAdapter{
	final ToolItem removeButton;
	final IndexFieldsPanel docsList;
	
	RemoveButtonUpdater(IndexFieldsPanel docsList, ToolItem item){
		this.docsList = docsList;
		this.removeButton = item;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if(UiThread.isDisposed(removeButton)){
			return;
		}
		removeButton.setEnabled(null != docsList.getSelectedItem());
	}
}
