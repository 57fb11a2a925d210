/*
 * Refills a docs-view context menu on every show and empties it on every hide. On show, it clears
 * the items and reads the selection and read-only flag from the host's docs view. It then has the
 * host fill the menu with the filter, context, selection and flag.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.docsview.BaseDocsView;
import app.utils.docsview.DocumentSelection;

class MenuShownListener extends MenuAdapter {
    final Menu menu;
    final MenuFilter filter;
    final MenuContext context;
    final DocsViewHost host;

    MenuShownListener(DocsViewHost host, Menu menu, MenuFilter filter, MenuContext context) {
        this.host = host;
        this.menu = menu;
        this.filter = filter;
        this.context = context;
    }

    @Override
    public void menuShown(MenuEvent e) {
        MenuHelper.clearItems(menu, true, new MenuItem[0]);
        BaseDocsView docsView = host.getDocsView();
        // These defaults are used when the host has no docs view: a selection built with true, and
        // read-only false.
        DocumentSelection selection = new DocumentSelection(true);
        boolean b = false;
        if (docsView != null) {
            selection = docsView.getSelection();
            b = docsView.isReadOnly();
        }

        host.fillMenu(filter, context, selection, b);
    }

    /**
     * Clearing on hide means no items from one show remain when the next show rebuilds the menu.
     */
    public void menuHidden(MenuEvent e) {
        MenuHelper.clearItems(this.menu);
    }
}
