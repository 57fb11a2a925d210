/*
 * Finishes a key rename on the UI side once the background work is done. The outcome is one of
 * three: an error dialog, a message with the modified count followed by a refresh, or a local
 * rename of the field that notifies the viewer. The renamed flag chooses between the last two.
 */
package app.utils.docsview;

import t3.utils.mongo.tasks.ResultHandler;

import app.utils.document.DocumentField;

class RenameKeyTask extends ResultHandler {
	
	final DocumentViewer shell;
	final String oldKey;
	final boolean renamed;
	final String newKey;
	final DocumentField document;
	final String newKeyName;
	final DocsViewControllerMongo owner;

	RenameKeyTask(DocsViewControllerMongo owner, DocumentViewer shell,
		String oldKey, boolean renamed, String newKey,
		DocumentField document, String newKeyName) {
		super();
		this.owner = owner;
		this.shell = shell;
		this.oldKey = oldKey;
		this.renamed = renamed;
		this.newKey = newKey;
		this.document = document;
		this.newKeyName = newKeyName;
	}

	/**
	 * Completion of a rename already made in the view (a key inside an array element): success
	 * keeps the new name.
	 */
	RenameKeyTask(DocsViewControllerMongo owner, DocumentViewer shell, String title, DocumentField document) {
		// The title fills the oldKey slot, which run uses only as the title of its dialogs, and
		// the field's current name fills both new-name slots.
		this(owner, shell, title, false, document.getName(), document, document.getName());
	}

	@Override
	public void run() {
		
		if (shell.isDisposed())
			return;
		
		// taskCompleted runs before any outcome is shown, but not when the viewer is disposed.
		shell.taskCompleted();
		
		// Error
		if (this.hasError()) {
			shell.showError(oldKey, this.getError());
			
		} else if (renamed) {
			
			// For example, a progress of 1 gives "1 document modified." and a progress of 3 gives
			// "3 documents modified.".
			shell.showMessage(oldKey, "Renamed key to '" + newKey + "' :\n"
				+ this.progress + (this.progress == 1 ? " document " : " documents ") + "modified.");
			
			shell.refresh();
			
		} else {
			document.setName(newKeyName);
			
			shell.fieldChanged(document, ChangeType.FIELD_RENAMED);
		}
		
	}
	
}
