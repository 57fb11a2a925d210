/*
 * Menu selection handler that ignores the event details and calls the owning editor's addNewField
 * each time.
 */
package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFieldMenuListener extends SelectionAdapter {

	final ReschemaEditor editor;

	AddFieldMenuListener(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		this.editor.addNewField();
	}
}
