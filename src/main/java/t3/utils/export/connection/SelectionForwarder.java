package t3.utils.export.connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Passes the widget's selection state on to the task. */
class SelectionForwarder extends SelectionAdapter {
	final BsonArchiveImportView host;

	SelectionForwarder(BsonArchiveImportView view) {
		host = view;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Reads the current selection from the task's own combo on each event, so the event object
		// itself is never consulted.
		host.applySelection(host.combo.getSelection());
	}
}
