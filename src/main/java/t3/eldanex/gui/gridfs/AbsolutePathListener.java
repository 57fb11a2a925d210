/*
 * Keeps the "add absolute path" option in sync in two places: the stored preferences, so it lasts
 * between runs, and the owning view tab, so it takes effect at once.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.store.AppSettings;

class AbsolutePathListener extends SelectionAdapter {

	final OptionsMenuListener parent;
	final MenuItem menuItem;

	AbsolutePathListener(OptionsMenuListener parent, MenuItem menuItem) {
		this.parent = parent;
		this.menuItem = menuItem;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// The check state read here is already the new, toggled value; it is stored as 1 or 0.
		if (menuItem.getSelection()) {
			AppSettings.getInstance().getPrefs().putInt("gridfs_add_abs_path", 1);
		} else {
			AppSettings.getInstance().getPrefs().putInt("gridfs_add_abs_path", 0);
		}
		parent.owner.absolutePath = menuItem.getSelection();
		// Called after the flag is set, so the tab's refresh sees the new value.
		parent.owner.stateChanged();
	}
}
