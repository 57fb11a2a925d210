/*
 * Forwards every mouse double-click on the control it is attached to into the editor's edit
 * method.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class EditDoubleClickListener extends MouseAdapter {
	final ExportEditor owner;

	EditDoubleClickListener(ExportEditor owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		owner.edit();
	}
}
