/*
 * Lets the user edit an import target's database name in a viewer cell; names the validator flags
 * are rejected, otherwise the name is stored, the row is redrawn and the panel's change callback
 * runs.
 */
package t3.utils.export.connection;

import java.util.List;

import t3.utils.widgets.NameValidator;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.EditingSupportBase;

class DatabaseNameEditingSupport
		extends
			EditingSupportBase {
	final DatabasePanel parent;

	public DatabaseNameEditingSupport(DatabasePanel dbpnl) {
		super(dbpnl.viewer);

		parent = dbpnl;
	}

	protected Object getValue(Object elem) {
		return ((ImportTarget) elem).getDatabase();
	}

	protected void setValue(Object elem, Object value) {
		String name = (String) value;

		List<String> errs = NameValidator.validateName(name);
		// Any validation error aborts the edit with one dialog listing each error on its own line,
		// and the target keeps its old name.
		if(!errs.isEmpty()) {
			MessageDialogs.showError(parent.getShell(), "Invalid Database Name", String.join("\n", errs));
			return;
		}

		((ImportTarget) elem).setDatabase(name);

		parent.viewer.update(elem, null);
		parent.onChange.run();
	}
}
