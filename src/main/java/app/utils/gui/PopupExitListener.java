package app.utils.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

/**
 * Closes a hover popup once the pointer has left it for somewhere other than the popup's own
 * controls or its anchor. Checked after the pending events, when the pointer's new control is known.
 */
class PopupExitListener extends MouseTrackAdapter {
	final PopupTip popup;
	final Control anchor;

	PopupExitListener(PopupTip popup, Control anchor) {
		this.popup = popup;
		this.anchor = anchor;
	}

	@Override
	public void mouseExit(MouseEvent event) {
		event.display.asyncExec(() -> {
			if (popup.isDisposed() || popup.isCursorOver()) {
				return;
			}
			Control cursorControl = event.display.getCursorControl();
			boolean overLink = cursorControl != null && cursorControl == popup.refreshLink;
			boolean overAnchor = cursorControl != null && cursorControl == anchor;
			if (!overLink && !overAnchor) {
				popup.close();
			}
		});
	}
}
