package t3.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that triggers {@link ExportFieldsDialog#reload()} on the owning dialog.
 */
class OwnerReloadListener extends SelectionAdapter {

	/** Dialog whose {@code reload()} method should be invoked. */
	final ExportFieldsDialog owner;

	/**
	 * Stores the owning export dialog so the listener can access its reload hook.
	 * @param dialog dialog that should reload its state when the listener is triggered
	 */
	OwnerReloadListener(ExportFieldsDialog dialog) {
		// Keeps the dialog so each selection event can call its reload method.
		owner = dialog;
	}//OwnerReloadListener()

	/**
	 * Invokes {@link ExportFieldsDialog#reload()} when notified of a selection event.
	 * @param event the selection event describing the user action
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		// Every selection event reloads the dialog, whatever its detail, so repeated events each
		// trigger a full reload.
		owner.reload();
	}//widgetSelected()

}//class OwnerReloadListener
