/*
 * Opens the editor's find/replace panel when the Find toolbar item is selected, passing the flags
 * true and false.
 */
package t3.utils.jsoneditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FindSelectionListener extends SelectionAdapter {

	final JsonEditorDialog dialog;
	
    FindSelectionListener(JsonEditorDialog dialog) {
    	this.dialog = dialog;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.editor.openFindReplace(true, false);
    }

}
