/*
 * When the context menu is about to show, passes it to the view's itemHandler so the handler can
 * fill or adjust its items.
 */
package app.utils.connman;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class MenuShownListener extends MenuAdapter {
    final Menu menu;
    final ConnectionTreeView view;

    MenuShownListener( ConnectionTreeView view, Menu menu ) {
        super();
        this.view = view;
        this.menu = menu;
    }

    @Override
    public void menuShown( final MenuEvent e ) {
        // The handler is optional; if none is set, the menu is shown unchanged.
        if (this.view.itemHandler != null) {
            this.view.itemHandler.accept(this.menu);
        }
    }
}
