package t3.utils.export.connection;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickAdapter
		extends
			MouseAdapter {
	final ImportNodeOwner owner;

	DoubleClickAdapter(ImportNodeOwner owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick(MouseEvent evt) {
		// Only a double click activates the owner; single clicks are left to other handlers.
		owner.activate();
	}
}
