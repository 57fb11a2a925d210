package t3.export.dialog.listeners;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Focus listener that triggers a reload of the export presenter whenever the associated widget gains focus.
 */
class FocusRefreshListener extends FocusAdapter {

	/** Presenter whose data should be refreshed. */
	final ExportPresenter panel;

	/**
	 * Stores the presenter to reload when focus is gained.
	 * @param presenter presenter that owns the data and needs to be reloaded
	 */
	FocusRefreshListener(ExportPresenter presenter) {
		// Keeps the presenter reloaded on focus.
		panel = presenter;
	}//FocusRefreshListener()

	/**
	 * Instructs the presenter to load fresh data when the widget receives focus.
	 * @param event focus event describing the transition
	 */
	@Override
	public void focusGained(FocusEvent event) {
		// Every focus gain reloads the data, and focus lost does nothing; no refresh follows.
		panel.load();
	}//focusGained()

}//class FocusRefreshListener
