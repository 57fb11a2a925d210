package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameCustomFieldMenuListener extends SelectionAdapter {

	final ReschemaEditor editor;

	RenameCustomFieldMenuListener(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// This listener renames the source field; it does not delete a schema.
		editor.renameSourceField();
	}
}
