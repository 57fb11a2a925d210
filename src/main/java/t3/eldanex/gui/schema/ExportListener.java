package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportListener extends SelectionAdapter {

	final ReschemaEditor editor;

	ExportListener(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// This listener renames the selected field; it does not export.
		editor.renameSelectedField();
	}
}
