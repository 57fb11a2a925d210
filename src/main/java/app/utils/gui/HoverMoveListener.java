package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Keeps the label's hover state while the pointer moves: 1 while it is inside the label, 0 once a
 * drag has taken it outside.
 */
class HoverMoveListener implements MouseMoveListener {
	final HoverLabel owner;

	HoverMoveListener(HoverLabel owner) {
		this.owner = owner;
	}

	@Override
	public void mouseMove(MouseEvent event) {
		Point size = ((Control) event.widget).getSize();
		boolean inside = event.x >= 0 && event.y >= 0 && event.x < size.x && event.y < size.y;
		owner.hoverState = inside ? 1 : 0;
	}
}
