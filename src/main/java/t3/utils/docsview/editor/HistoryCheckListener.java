/*
 * Keeps the RegexDialogEditor's collection-history condition in step with a checkbox.
 */
package t3.utils.docsview.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class HistoryCheckListener extends SelectionAdapter {
	final Button checkbox;
	final RegexDialogEditor owner;

    HistoryCheckListener(RegexDialogEditor owner, Button checkbox) {
    	this.owner = owner;
    	this.checkbox = checkbox;
    }
    
    @Override
	public void widgetSelected(SelectionEvent e) {
    	// The selection is read when the event fires, so the condition receives the box's state
    	// after the click has toggled it.
    	owner.collectionHistory.setCondition(checkbox.getSelection());
	}

}
