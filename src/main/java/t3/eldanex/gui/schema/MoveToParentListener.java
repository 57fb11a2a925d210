package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveToParentListener extends SelectionAdapter {

	final ReschemaEditor editor;

	MoveToParentListener(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	/**
	 * This button moves the field to its parent and does not remove a unit.
	 */
	public void widgetSelected(SelectionEvent e) {
		editor.moveFieldToParent();
	}
}
