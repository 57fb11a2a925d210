package t3.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that triggers a reload on the owning dialog.
 */
class OwnerRefreshListener extends SelectionAdapter {

	/** Dialog receiving the reload notification. */
	final ExportFieldsDialog owner;

	/**
	 * Captures the owning {@link ExportFieldsDialog} so the listener can interact with its reload method.
	 * @param dialog dialog that should reload its state when events fire
	 */
	OwnerRefreshListener(ExportFieldsDialog dialog) {
		// Keeps the dialog so each selection event can call its reload method.
		owner = dialog;
	}//OwnerRefreshListener()

	/**
	 * Invokes {@link ExportFieldsDialog#reload()} whenever this listener is notified of a selection event.
	 * @param event the selection event describing the user action
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		// Every selection event reloads the dialog, whatever its detail, so repeated events each
		// trigger a full reload.
		owner.reload();
	}//widgetSelected()

}//class OwnerRefreshListener
