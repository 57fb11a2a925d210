package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selecting the popup's Refresh link (click or keyboard) asks for a refresh, subject to its delay.
 */
class RefreshLinkSelectionListener extends SelectionAdapter {
	final PopupTip popup;

	RefreshLinkSelectionListener(PopupTip popup) {
		this.popup = popup;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		popup.fireRefresh();
	}
}
