/*
 * Focus listener that makes its popup refresh when the control gains focus, and the popup drops
 * refreshes that come too close together.
 */
package app.utils.gui;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter {
	final PopupTip popup;

	FocusRefreshListener(PopupTip popup) {
		this.popup = popup;
	}

	@Override
	public void focusGained(FocusEvent focusevent) {
		popup.fireRefresh();
	}
}
