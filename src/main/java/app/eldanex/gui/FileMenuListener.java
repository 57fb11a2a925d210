package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.ContextMenuItem;
import t3.utils.swt.UiThread;

/**
 * Updates the File menu when it opens: Add Database is usable while a node is selected in the
 * navigator, and the server items then show one entry per server of the selected connection.
 */
class FileMenuListener extends MenuAdapter {

    final MainMenuBuilder owner;
    final ContextMenuItem addDatabaseItem;
    final Menu menu;
    final ContextMenuItem sqlConnectionsItem;

    FileMenuListener(MainMenuBuilder owner, ContextMenuItem addDatabaseItem, Menu menu,
            ContextMenuItem sqlConnectionsItem) {
        this.owner = owner;
        this.addDatabaseItem = addDatabaseItem;
        this.menu = menu;
        this.sqlConnectionsItem = sqlConnectionsItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        DataManager navigator = owner.appWindow.getNavigator();
        // A missing navigator counts as no selection, so Add Database is disabled.
        boolean selected = navigator != null && navigator.getTree().getSelectionCount() > 0;
        UiThread.setEnabled(addDatabaseItem, selected);
        // The server entries are rebuilt only while a node is selected; otherwise the menu keeps
        // the entries it last had.
        if (selected) {
            owner.updateConnectMenu(menu, navigator);
        }
    }
}
