package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

/**
 * Hover feedback of a clickable label: a hand cursor while the pointer is over it; leaving the
 * label clears the hover and a pending click.
 */
class LabelHoverListener extends MouseTrackAdapter {
	final HoverLabel owner;
	final Control label;

	LabelHoverListener(HoverLabel owner, Control label) {
		this.owner = owner;
		this.label = label;
	}

	@Override
	public void mouseEnter(MouseEvent event) {
		owner.hoverState = 1;
		label.setCursor(label.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
	}

	@Override
	public void mouseExit(MouseEvent event) {
		owner.hoverState = 0;
		owner.clickState = 0;
		if (!label.isDisposed()) {
			label.setCursor(null);
		}
	}
}
