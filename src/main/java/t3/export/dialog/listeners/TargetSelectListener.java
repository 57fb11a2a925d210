package t3.export.dialog.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.as.EndpointRole;

/**
 * Selection listener that passes {@link EndpointRole#TARGET} to its presenter.
 */
class TargetSelectListener extends SelectionAdapter {

	/** Presenter receiving the role selection. */
	final ExportPresenter panel;

	/**
	 * Constructs the listener with a reference to the presenter.
	 * @param presenter presenter that will switch role based on user input
	 */
	TargetSelectListener(ExportPresenter presenter) {
		// Keeps the presenter called on each selection event.
		panel = presenter;
	}//TargetSelectListener()

	/**
	 * Instructs the presenter to select {@link EndpointRole#TARGET}.
	 * @param event selection event triggered by the button
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {

		// The TARGET role goes to the presenter, unlike the source listener that calls the panel's
		// tree.
		panel.select(EndpointRole.TARGET);
	}//widgetSelected()

}//class TargetSelectListener
