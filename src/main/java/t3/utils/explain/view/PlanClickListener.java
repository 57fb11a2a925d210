/*
 * Forwards right-button presses to PlanCanvas.showContextMenu and left-button double clicks to
 * openFragmentOnDoubleClick, converting coordinates through display space; other buttons are
 * ignored.
 */
package t3.utils.explain.view;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

class PlanClickListener extends MouseAdapter {
	final Composite composite;
	final PlanCanvas owner;

	PlanClickListener(PlanCanvas owner, Composite composite) {
		this.owner = owner;
		this.composite = composite;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// In SWT, button 3 is the right mouse button.
		if (e.button == 3) {
			var pt = composite.toControl(composite.toDisplay(e.x, e.y));
			owner.showContextMenu(pt.x, pt.y);
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		if (e.button == 1) {
			var pt = composite.toControl(composite.toDisplay(e.x, e.y));
			owner.openFragmentOnDoubleClick(pt.x, pt.y);
		}
	}
}
