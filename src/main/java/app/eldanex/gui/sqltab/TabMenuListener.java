/*
 * Rebuilds the save menu each time it opens. It adds save-as-query, a separator, save-file and
 * save-file-as. When team sharing is enabled, a second separator and the sharing items follow.
 */
package app.eldanex.gui.sqltab;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.resource.ConnectionModel;
import app.utils.FeatureFlags;

class TabMenuListener extends MenuAdapter {
    final SqlTab tab;
    final Menu menu;
    TabMenuListener(SqlTab sqlTab, Menu m) {
        tab = sqlTab;
        menu = m;
    }
    @Override
    public void menuShown(MenuEvent event) {
        // menuShown runs on every opening, so old items are disposed first or they would pile up.
        MenuItem[] items = menu.getItems();
        for (MenuItem item: items) {
            item.dispose();
        }
        tab.addSaveQueryAsMenu(menu);
        new MenuItem(menu, SWT.SEPARATOR);
        tab.addSaveFileMenu(menu);
        tab.addSaveFileAsMenu(menu);
        if(FeatureFlags.TEAM_SHARING.isEnabled()) {
            new MenuItem(menu, SWT.SEPARATOR);
            // With no current bookmark, the sharing items get a null model.
            ConnectionModel connModel = Optional.ofNullable(tab.getCurrentBookmark())
                    .map(SqlBookmarkEntry::describe)
                    .orElse(null);
            t3.utils.sharing.gui.menu.BookmarkMenuBuilder.addBookmarkMenuItems(menu, connModel, SqlBookmarkEntry.getShareKey());
        }
    }
}
