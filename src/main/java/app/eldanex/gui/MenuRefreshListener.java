/*
 * Rebuilds the connection tree panel's context menu every time the menu is shown, so its items
 * match that moment.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

class MenuRefreshListener extends MenuAdapter {
    final ConnectionTreePanel viewer;

    MenuRefreshListener(ConnectionTreePanel viewer) {
        this.viewer = viewer;
    }

    @Override
    public void menuShown(MenuEvent e) {
        this.viewer.rebuildContextMenu();
    }
}
