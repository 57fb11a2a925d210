/*
 * On each selection event, copies the selector's selection into the host's model and then
 * refreshes the host.
 */
package t3.eldanex.gui.index.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionSyncListener extends SelectionAdapter{
	final SelectionHost parent;
	
	SelectionSyncListener(SelectionHost parent){
		this.parent = parent;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		parent.model.setSelection(parent.selector.getSelection());
		parent.refresh();
	}
}
