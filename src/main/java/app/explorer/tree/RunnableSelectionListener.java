/*
 * Adapts a Runnable to an SWT selection listener: each widgetSelected call runs the action and
 * ignores the event.
 */
package app.explorer.tree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    final Runnable action;
    final ResourceContextMenuTree menuTree;

    RunnableSelectionListener(ResourceContextMenuTree menuTree, Runnable action) {
        this.menuTree = menuTree;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        action.run();
    }
}
