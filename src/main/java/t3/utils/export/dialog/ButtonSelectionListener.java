package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Copies the check state of its one button into the CSV escape option, then refreshes the panel
 * and notifies listeners.
 */
class ButtonSelectionListener extends SelectionAdapter {
	final Button button;

	final CsvExportPanel owner;

	ButtonSelectionListener(CsvExportPanel owner, Button button) {
		this.owner = owner;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.source.getCsvOptions().escapeControlChars = button.getSelection();
		owner.applyOptions();
		owner.changeCallback.run();
	}
}
