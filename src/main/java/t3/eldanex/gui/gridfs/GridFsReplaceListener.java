/*
 * Keeps the "replace files" option in sync in two places: the stored preferences under
 * gridfs_replace, so it lasts between runs, and the owning tab's replaceFiles flag.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.store.AppSettings;

class GridFsReplaceListener extends SelectionAdapter {

	final OptionsMenuListener parent;
	final MenuItem menuItem;

	GridFsReplaceListener(OptionsMenuListener parent, MenuItem menuItem) {
		this.parent = parent;
		this.menuItem = menuItem;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// The check state here is already the toggled value; it is stored as 1 or 0, and
		// afterwards the tab refreshes with the new flag.
		if (menuItem.getSelection()) {
			AppSettings.getInstance().getPrefs().putInt("gridfs_replace", 1);
		} else {
			AppSettings.getInstance().getPrefs().putInt("gridfs_replace", 0);
		}
		parent.owner.replaceFiles = menuItem.getSelection();
		parent.owner.stateChanged();
	}
}
