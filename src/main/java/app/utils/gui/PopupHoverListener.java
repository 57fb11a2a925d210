package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

/**
 * Hovering over the popup's text asks for a refresh (subject to the popup's delay); once the anchor
 * is gone the popup closes instead.
 */
class PopupHoverListener extends MouseTrackAdapter {
	final PopupTip popup;
	final Control anchor;

	PopupHoverListener(PopupTip popup, Control anchor) {
		this.popup = popup;
		this.anchor = anchor;
	}

	@Override
	public void mouseHover(MouseEvent event) {
		if (anchor == null || anchor.isDisposed()) {
			popup.close();
		} else {
			popup.fireRefresh();
		}
	}
}
