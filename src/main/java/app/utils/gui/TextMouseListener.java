package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A left click on the popup's text closes the popup.
 */
class TextMouseListener extends MouseAdapter {
	final PopupTip popup;

	TextMouseListener(PopupTip popup) {
		this.popup = popup;
	}

	@Override
	public void mouseUp(MouseEvent event) {
		if (event.button == 1) {
			popup.close();
		}
	}
}
