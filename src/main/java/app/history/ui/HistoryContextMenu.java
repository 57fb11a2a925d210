/*
 * Rebuilds the history tab's context menu each time it opens. Old items are disposed, and if the
 * table has no selection the menu stays empty. Otherwise it adds Refresh, Restore documents,
 * Remove from history and Empty history, each enabled to match a toolbar item on the tab and wired
 * to a listener that acts on the panel.
 */
package app.history.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ContextMenuItem;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;

class HistoryContextMenu extends MenuAdapter {

    final CollectionHistoryTab panel;
    final Menu menu;

    HistoryContextMenu(CollectionHistoryTab panel, Menu menu) {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // clean menu
        MenuItem[] items = menu.getItems();
        // A new set of items is created on every show, so the old ones are disposed first to keep
        // them from piling up.
        for (MenuItem item : items) {
            item.dispose();
        }
        if(panel.table.getSelectionCount() == 0) {
            return;
        }

        ContextMenuItem refresh = new ContextMenuItem(menu, SWT.NONE);
        ShortcutSupport.setMenuAccelerator(refresh, ActionId.MAIN_MENU_VIEW_REFRESH_VIEW);
        refresh.setText("Refresh");
        refresh.setEnabled(panel.refreshItem.getEnabled());
        refresh.addSelectionListener(new RefreshMenuListener(this));

        ContextMenuItem restore = new ContextMenuItem(menu, SWT.NONE);
        restore.setText("Restore documents");
        restore.setEnabled(panel.restoreItem.getEnabled());
        // Enter and Shift+Delete are set directly rather than through ShortcutSupport.
        restore.setAccelerator(SWT.CR);
        restore.addSelectionListener(new RestoreMenuListener(this));

        ContextMenuItem remove = new ContextMenuItem(menu, SWT.NONE);
        remove.setText("Remove from history");
        // Remove follows the restore toolbar item's enabled state, so both are available under the
        // same conditions.
        remove.setEnabled(panel.restoreItem.getEnabled());
        ShortcutSupport.setMenuAccelerator(remove, ActionId.GENERAL_REMOVE_ITEM);
        remove.addSelectionListener(new RemoveMenuListener(this));

        ContextMenuItem clear = new ContextMenuItem(menu, SWT.NONE);
        clear.setText("Empty history");
        clear.setEnabled(panel.emptyItem.getEnabled());
        clear.setAccelerator(SWT.SHIFT | SWT.DEL);
        clear.addSelectionListener(new EmptyHistoryMenuListener(this));

    }
}
