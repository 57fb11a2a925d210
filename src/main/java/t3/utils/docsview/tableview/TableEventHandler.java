/*
 * Table event listener that forwards focus, mouse, key, layout and menu events to every listener
 * registered on the table and builds the table's own context menu entries. The menu adds
 * navigation items when the selection has items and a Column submenu when a context column exists,
 * whose handlers change the view state and refresh the table. Registered listeners then append
 * their own entries after these.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.swt.SubMenu;
import t3.utils.swt.UiThread;
import app.utils.docsview.DocsTableViewState;
import app.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.at.TableEventListener;

class TableEventHandler implements TableEventListener {
    final TableView table;

    TableEventHandler(TableView table) {
        this.table = table;
    }

    /**
     * Every forwarding method passes the same event object to each listener in the list's order.
     */
    @Override
    public void focusGained(FocusEvent e) {
        table.listeners.forEach($ -> $.focusGained(e));
    }

    @Override
    public void focusLost(FocusEvent e) {
        table.listeners.forEach($ -> $.focusLost(e));
    }

    @Override
    public void mouseDown(MouseEvent e) {
        table.listeners.forEach($ -> $.mouseDown(e));
    }

    @Override
    public void keyPressed(KeyEvent e) {
        table.listeners.forEach($ -> $.keyPressed(e));
    }

    @Override
    public void onLayout() {
        table.listeners.forEach(TableEventListener::onLayout);
    }

    @Override
    public void fillContextMenu(Menu menu) {
        // While the table is busy the menu gets nothing, not even the registered listeners'
        // entries, since this return skips them as well.
        if (table.busyState.isBusy()) return;
        // Navigation items only appear when the selection has items, which keeps
        // GoToFirstColumnListener from working on an empty list.
        if (table.selection.hasItems()) {
            ContextMenuItem itemGoToFirstColumn = new ContextMenuItem(menu, SWT.PUSH);
            itemGoToFirstColumn.setText("Go To First Column");
            itemGoToFirstColumn.setEnabled(true);
            itemGoToFirstColumn.showSeparatorAbove();
            itemGoToFirstColumn.addSelectionListener(new GoToFirstColumnListener(this));

            ContextMenuItem itemGoToLastColumn = new ContextMenuItem(menu, SWT.PUSH);
            itemGoToLastColumn.setText("Go To Last Column");
            itemGoToLastColumn.setEnabled(true);
            itemGoToLastColumn.showSeparatorAbove();
            itemGoToLastColumn.addSelectionListener(new SelectLastListener(this));

            // A plain separator closes the navigation group before the column submenu and the
            // listeners' items.
            new MenuItem(menu, SWT.SEPARATOR);
        }

        // The Column submenu only exists when a context column is known, and its handlers act on
        // that column.
        table.getContextColumn().ifPresent(column -> {
            SubMenu subMenu = UiThread.createSubMenu(menu, "Column", IconManager.getIcon(IconKey.Blank));
            DocsTableViewState state = table.docsView.getViewState();

            ContextMenuItem itemRestoreColumnVisibility = new ContextMenuItem(subMenu.menu, SWT.CHECK);
            // The label and icon reflect the column's state when the menu is built, so the same
            // item reads Show or Hide.
            if (state.isHidden(column)) {
                itemRestoreColumnVisibility.setText("Show Column");
                itemRestoreColumnVisibility.setImage(IconManager.getIcon(IconKey.ColumnShow));
            } else {
                itemRestoreColumnVisibility.setText("Hide Column");
                itemRestoreColumnVisibility.setImage(IconManager.getIcon(IconKey.ColumnHide));
            }
            itemRestoreColumnVisibility.setEnabled(true);
            ShortcutSupport.setMenuAccelerator(itemRestoreColumnVisibility, ActionId.RESULT_VIEWS_TOGGLE_COLUMN);
            // The toggle listener is registered before the refresh listener, and SWT calls
            // listeners in the order they were added.
            itemRestoreColumnVisibility.addListener(SWT.Selection, e -> table.toggleColumn(column));
            itemRestoreColumnVisibility.addSelectionListener(new SelectionRefreshListener(this));

            ContextMenuItem itemRestoreColumnSize = new ContextMenuItem(subMenu.menu, SWT.CHECK);
            itemRestoreColumnSize.setText("Restore All Columns Sizes");
            // Restoring sizes is enabled only when the view's auto-size mode is off.
            itemRestoreColumnSize.setEnabled(table.docsView.getAutoSizeMode().isOff());
            itemRestoreColumnSize.showSeparatorAbove();
            itemRestoreColumnSize.addSelectionListener(new RestoreColumnSizesListener(this, state));

            ContextMenuItem itemShowAll = new ContextMenuItem(subMenu.menu, SWT.CHECK);
            itemShowAll.setText("Make All Columns Visible");
            itemShowAll.setEnabled(true);
            itemShowAll.showSeparatorAbove();
            itemShowAll.addSelectionListener(new MakeAllColumnsVisibleListener(this, state));
        });
        // Registered listeners add their items last, after the table's own entries.
        table.listeners.forEach(handler -> handler.fillContextMenu(menu));
    }

    @Override
    public void contextMenuHidden(Menu menu) {
        table.listeners.forEach(handler -> handler.contextMenuHidden(menu));
    }
}
