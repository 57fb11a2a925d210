package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportListener extends SelectionAdapter {

	final ReschemaEditor editor;

	ImportListener(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// This listener relates the selected collection; it does not import.
		editor.relateSelectedCollection();
	}
}
