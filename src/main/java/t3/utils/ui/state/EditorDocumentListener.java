/*
 * Reports each completed change to the editor's document to the owning EditorControl; the
 * before-change hook does nothing.
 */
package t3.utils.ui.state;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

class EditorDocumentListener implements IDocumentListener {
		final EditorControl editor;

		EditorDocumentListener(EditorControl editor) {
			this.editor = editor;
		}

		@Override
		public void documentAboutToBeChanged(DocumentEvent event) {

		}

		@Override
		public void documentChanged(DocumentEvent event) {
			editor.stateChanged();
		}
	}
