package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Replaces the editor text with an empty JSON object whose cursor line is indented.
 */
class InsertTemplateListener extends SelectionAdapter {

	final JsonEditorDialog dialog;

	InsertTemplateListener(JsonEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The 'Clear' button puts an empty JSON object template into the editor
		dialog.insertText(
                "{" + "\n" + 
                "    " + "\n" +
                "}"
        );
	}
}
