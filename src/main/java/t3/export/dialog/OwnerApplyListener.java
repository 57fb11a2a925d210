package t3.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that triggers {@link ExportFieldsDialog#apply()} on the owning dialog.
 */
class OwnerApplyListener extends SelectionAdapter {

	/** Dialog whose {@code apply()} method will be invoked. */
	final ExportFieldsDialog owner;

	/**
	 * Captures the owning {@link ExportFieldsDialog} for later use when the listener fires.
	 * @param dialog owning dialog
	 */
	OwnerApplyListener(ExportFieldsDialog dialog) {
		// Keeps the dialog so each selection event can call its apply method.
		owner = dialog;
	}//OwnerApplyListener()

	/**
	 * Applies the current dialog configuration when a selection event arrives.
	 * @param event selection event describing the user action
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		// Each selection event applies the current configuration, so repeated events apply it
		// again.
		owner.apply();
	}//widgetSelected()

}//class OwnerApplyListener
