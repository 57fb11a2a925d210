package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Flatten" (target menu) flattens the selected object or array: calls the Reschema editor's flattenField.
 */
class FlattenMenuListener extends SelectionAdapter {

	final ReschemaEditor editor;

	FlattenMenuListener(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		editor.flattenField();
	}
}
