/*
 * Handles a tool item that has a drop-down arrow. A click on the arrow builds a new pop-up menu,
 * fills it through BookmarkMenu from the tab's store and shows it below the item. A plain click
 * records the top-level tab as the focus area and opens a file through TabActions.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.bookmarks.BookmarkMenu;
import t3.utils.actions.TabActions;
import app.utils.gui.FocusTarget;
import t3.utils.swt.UiThread;

class ToolbarSelectionListener extends SelectionAdapter {
    final ToolBar toolBar;
    final ToolItem toolItem;
    final MapReduceTab mapReduceTab;

    ToolbarSelectionListener(MapReduceTab mapReduceTab, ToolBar toolBar, ToolItem toolItem) {
        super();
        this.mapReduceTab = mapReduceTab;
        this.toolBar = toolBar;
        this.toolItem = toolItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        if (e.detail == SWT.ARROW) {

            // A new menu on each arrow click means it is filled from the store as the store stands
            // at that moment.
            final Menu menu = new Menu(mapReduceTab.getShell(), SWT.POP_UP);

            BookmarkMenu.fill(menu, mapReduceTab.getStore(), mapReduceTab);

            UiThread.attachMenu(toolBar, menu);
            UiThread.showMenuBelow(toolItem, menu);
        } else {
            // The focus area changes only on a plain click, not when the menu opens.
            mapReduceTab.focusArea = FocusTarget.TOP_LEVEL_TAB;
            TabActions.openFile(mapReduceTab);
        }
    }
}
