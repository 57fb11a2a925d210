/*
 * Each selection of the word-wrap check button flips the word-wrap setting held in the JSON editor
 * dialog's settings object.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WordWrapToggleListener extends SelectionAdapter {

	final JsonEditorDialog dialog;

	WordWrapToggleListener(JsonEditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.settings.toggleWordWrap();
	}
}
