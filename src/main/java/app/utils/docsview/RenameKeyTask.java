package app.utils.docsview;

import t3.utils.document.DocumentField;

/**
 * UI-side completion of a key rename.
 */
class RenameKeyTask extends t3.utils.codec.task.ResultRunnable {
	
	final DocumentViewer shell;
	final String oldKey;
	final boolean renamed;
	final String newKey;
	final DocumentField document;
	final String newKeyName;
	final ItemFilter owner;

	RenameKeyTask(ItemFilter owner, DocumentViewer shell,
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

	@Override
	public void run() {
		
		if (shell.isDisposed())
			return;
		
		// Called before reporting, so the viewer leaves its busy state even on error.
		shell.taskCompleted();
		
		// Error
		if (this.hasError()) {
			shell.showError(oldKey, this.getError());
			
		} else if (renamed) {
			
			// Pluralises by count, e.g. 1 document or 3 documents.
			shell.showMessage(oldKey, "Renamed key to '" + newKey + "' :\n"
				+ this.count + (this.count == 1 ? " document " : " documents ") + "modified.");
			
			shell.refresh();
			
		} else {
			// Without a server-side rename, only the local field name changes.
			document.setName(newKeyName);
			
			shell.fieldChanged(document, ChangeType.FIELD_RENAMED);
		}
		
	}
	
}
