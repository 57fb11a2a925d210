/*
 * Rebuilds the GridFS tab's options menu each time it is shown, with three check items that
 * reflect the tab's absolutePath, replaceFiles and confirmView flags. Each item's listener holds
 * this object and the item, and reaches the tab through owner.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class OptionsMenuListener extends MenuAdapter {

    final GridFsViewTab owner;
    final Menu menu;

    OptionsMenuListener(GridFsViewTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Old items are disposed first because the menu is refilled on every show; without this,
        // the entries would pile up.
        MenuItem[] items = menu.getItems();
        for (MenuItem item : items)
            item.dispose();
        MenuItem menuItem = new MenuItem(
                menu, SWT.CHECK);
        menuItem.setText("&Add with absolute paths");
        menuItem.setSelection(owner.absolutePath);
        menuItem.addSelectionListener(
                new AbsolutePathListener(this, menuItem));
        menuItem = new MenuItem(menu, SWT.CHECK);
        menuItem.setText("&Replace existing files with same name");
        menuItem.setSelection(owner.replaceFiles);
        menuItem.addSelectionListener(
                new GridFsReplaceListener(this, menuItem));
        // The separator sets the viewing option apart from the two options for adding files.
        new MenuItem(menu, SWT.SEPARATOR);
        menuItem = new MenuItem(menu, SWT.CHECK);
        menuItem.setText("Confirm before &viewing a file");
        menuItem.setSelection(owner.confirmView);
        menuItem.addSelectionListener(
                new ConfirmViewListener(this, menuItem));
    }
}
