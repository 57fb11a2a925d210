package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The load button of a toolbar: its drop-down arrow shows the menu of saved entries; the button
 * itself opens the saved query manager, or, with saved queries off, the file dialog.
 */
class LoadFileListener extends SelectionAdapter {

    final LoadFileToolItem owner;
    final ToolBar toolBar;
    final Runnable openAction;
    final Runnable fallbackAction;

    LoadFileListener(LoadFileToolItem owner, ToolBar toolBar, Runnable openAction, Runnable fallbackAction) {
        this.owner = owner;
        this.toolBar = toolBar;
        this.openAction = openAction;
        this.fallbackAction = fallbackAction;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // SWT.ARROW in detail means the drop-down arrow of the tool item was pressed, not the
        // button itself.
        if (e.detail == SWT.ARROW && owner.menu != null) {
            Rectangle bounds = owner.item.getBounds();
            // The item's bounds are relative to the toolbar. They are turned into display
            // coordinates so the menu opens just below the item.
            Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
            owner.menu.setLocation(location);
            owner.menu.setVisible(true);
        } else if (owner.savedQueriesEnabled && openAction != null) {
            openAction.run();
        } else if (fallbackAction != null) {
            fallbackAction.run();
        }
    }
}
