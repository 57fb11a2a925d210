/*
 * On selection, resets the dump format to JSON_MONGO_SHELL and sets the shell button to the
 * opposite of the JSON button. It then refreshes the panel state and runs its change listener.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.DumpFormat;

class FormatSelectionListener extends SelectionAdapter {
	final ExportFormatPanel owner;

	FormatSelectionListener(ExportFormatPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.dumpFormats.select(DumpFormat.JSON_MONGO_SHELL);
		owner.shellButton.setSelection(!owner.jsonButton.getSelection());
		owner.refreshState();
		owner.changeListener.run();
	}
}
