package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Apply button calls flattenField on the editor.
 */
class ApplyChangesListener extends SelectionAdapter {

	final ReschemaEditor editor;

	ApplyChangesListener(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		editor.flattenField();
	}
}
