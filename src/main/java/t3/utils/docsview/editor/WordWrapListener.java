/*
 * Connects the dialog's word-wrap checkbox to its editor: each selection toggles wrapping.
 */
package t3.utils.docsview.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WordWrapListener extends SelectionAdapter {
	final MultilineDialogEditor editor;

	WordWrapListener(MultilineDialogEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// textEditor is read when the event fires, since refreshEditor replaces the widget.
		editor.textEditor.toggleWordWrap();
	}

}
