/*
 * Closes the dialog's shell when the button or menu item it is attached to is selected.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseDialogListener extends SelectionAdapter {
	final DialogHolder dialog;

	CloseDialogListener(DialogHolder dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		dialog.shell.close();
	}
}
