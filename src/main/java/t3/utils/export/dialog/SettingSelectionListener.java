/*
 * Copies the indent button's check state into the unit's JSON indent option, reapplies the panel's
 * options, and then runs its change callback.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SettingSelectionListener extends SelectionAdapter {
	final JsonExportPanel owner;

	SettingSelectionListener(JsonExportPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.exportUnit.getJsonOptions().indent = owner.indentButton.getSelection();
		owner.applyOptions();
		owner.changeCallback.run();
	}
}
