package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Pressing the mouse on the popup's Refresh link asks for a refresh, subject to its delay.
 */
class RefreshLinkMouseListener extends MouseAdapter {
	final PopupTip popup;

	RefreshLinkMouseListener(PopupTip popup) {
		this.popup = popup;
	}

	@Override
	public void mouseDown(MouseEvent event) {
		popup.fireRefresh();
	}
}
