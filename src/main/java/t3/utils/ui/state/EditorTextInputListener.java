/*
 * Keeps a single document listener attached to whichever document the text viewer currently shows.
 */
package t3.utils.ui.state;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextInputListener;

class EditorTextInputListener implements ITextInputListener {
		final IDocumentListener listener;
		final EditorControl editor;

		EditorTextInputListener(EditorControl control, IDocumentListener documentListener) {
			this.editor = control;
			this.listener = documentListener;
		}

		@Override
		public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {

		}

		@Override
		public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
			// Moves the listener off the outgoing document and onto the incoming one. Either side
			// may be null, as when no document was set before or none is set now.
			if (oldInput != null)
				oldInput.removeDocumentListener(listener);
			if (newInput != null)
				newInput.addDocumentListener(listener);
		}
	}
