/*
 * Context menu handler that moves the table selection to the first item in the selection's item
 * list.
 */
package t3.utils.docsview.tableview;

import com.google.common.collect.Iterables;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener moving the table selection to the first column.
 */
class GoToFirstColumnListener extends SelectionAdapter {
    final TableEventHandler owner;

    GoToFirstColumnListener(TableEventHandler owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Iterables.getFirst gives null for an empty list; the menu adds this item only when the
        // selection has items.
        owner.table.selection.select(
                owner.table.selection.navigator().goTo(Iterables.getFirst(owner.table.selection.items(), null)));
    }
}
