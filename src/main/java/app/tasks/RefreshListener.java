/*
 * Refreshes a TaskTreeView: any selection on the widget this listener is attached to calls refresh
 * on the tree view.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

    final TaskTreeView owner;

    RefreshListener(final TaskTreeView taskPresenter) {
        owner = taskPresenter;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.refresh();
    }
}
