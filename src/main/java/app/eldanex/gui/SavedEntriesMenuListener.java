package app.eldanex.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.ContextMenuItem;
import t3.eldanex.gui.bookmarks.Bookmark;

/**
 * Fills the load button's drop-down menu when it opens: the newest saved entries of its kind,
 * each handed to the load callback when chosen, then the Load file entry.
 */
class SavedEntriesMenuListener extends MenuAdapter {

    /** How many saved entries the menu shows at most. */
    private static final int MAX_ENTRIES = 10;

    final LoadFileToolItem owner;
    final Menu menu;
    final Shell shell;

    SavedEntriesMenuListener(LoadFileToolItem owner, Menu menu, Shell shell) {
        this.owner = owner;
        this.menu = menu;
        this.shell = shell;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        int shown = 0;
        if (owner.queryRef != null) {
            for (Object entry : (List<?>) owner.queryRef.getList().getSortedItems()) {
                Bookmark bookmark = (Bookmark) entry;
                if (bookmark.isFolder() || shown == MAX_ENTRIES) {
                    continue;
                }
                ContextMenuItem item = new ContextMenuItem(menu, SWT.PUSH);
                item.setText(bookmark.getDisplayName());
                app.resource.ConnectionModel resource = new app.resource.ConnectionModel();
                resource.setDetails(bookmark);
                item.addSelectionListener(new QueryLoadListener(this, resource));
                shown++;
            }
        }
        if (shown > 0) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        MenuItem manager = new MenuItem(menu, SWT.PUSH);
        manager.setText("Open &Query Manager...");
        manager.addSelectionListener(new SavedQueryListener(this));
        owner.addLoadFileMenuItem(menu);
    }
}
