/*
 * Menu selection handler that ignores the event details and calls the owning editor's
 * addSourceField on every selection.
 */
package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddCustomFieldMenuListener extends SelectionAdapter {

	final ReschemaEditor editor;

	AddCustomFieldMenuListener(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		editor.addSourceField();
	}
}
