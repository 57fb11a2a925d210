/*
 * Finishes a field value update on the UI side. On failure it shows the error, writes the held
 * value back into the field and redraws it; on success it notifies the viewer if the viewer
 * listens for field updates.
 */
package app.utils.docsview;

import t3.utils.mongo.tasks.ResultHandler;

import t3.export.dialog.listeners.FieldUpdateListener;
import app.utils.document.DocumentField;

class SetValueTask extends ResultHandler {
	
	final DocumentViewer shell;
	final DocumentField document;
	final Object value;
	final DocsViewControllerMongo owner;

	SetValueTask(DocsViewControllerMongo owner, DocumentViewer shell, DocumentField document,
			Object value) {
		super();
		this.owner = owner;
		this.shell = shell;
		this.document = document;
		this.value = value;
	}

	@Override
	public void run() {
		
		if (shell.isDisposed()) {
			return;
		}
		
		if (this.hasError()) {
			shell.showErrorDetails("Failed to set value", null, this.getError());
			// Reset value
			document.setValue(this.value);
			shell.refreshField(document);
		} else {
			if (shell instanceof FieldUpdateListener)
				((FieldUpdateListener) shell).onFieldUpdated(document);
		}
		
		// taskCompleted runs after either branch, but not when the viewer is already disposed.
		shell.taskCompleted();
		
	}
	
}
