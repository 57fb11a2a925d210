package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameFieldMenuListener extends SelectionAdapter {

	final ReschemaEditor editor;

	RenameFieldMenuListener(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// This listener renames the selected field; it does not export.
		editor.renameSelectedField();
	}
}
