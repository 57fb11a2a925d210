/*
 * Toggles the GridFS tab's confirm-before-viewing option from its check menu item, stores the
 * choice in the preferences and updates the tab.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

class ConfirmViewListener extends SelectionAdapter {

    final OptionsMenuListener owner;
    final MenuItem menuItem;

    ConfirmViewListener(OptionsMenuListener owner, MenuItem menuItem) {
        this.owner = owner;
        this.menuItem = menuItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Checked removes the stored key; unchecked stores 0 under it.
        if (menuItem.getSelection())
            t3.utils.store.AppSettings.getInstance().getPreferences().remove("gridfs_confirm_view");
        else
            t3.utils.store.AppSettings.getInstance().getPreferences().putInt("gridfs_confirm_view", 0);
        // owner.owner is the tab of the options menu that built this item; stateChanged runs after
        // the flag is set.
        owner.owner.confirmView = menuItem.getSelection();
        owner.owner.stateChanged();
    }
}
