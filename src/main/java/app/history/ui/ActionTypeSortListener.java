package app.history.ui;

import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sorts the history table by the action type of each entry when its column header is clicked.
 */
class ActionTypeSortListener extends SelectionAdapter {

    final CollectionHistoryTab page;
    final TableViewerColumn column;

    ActionTypeSortListener(CollectionHistoryTab page, TableViewerColumn column) {
        this.page = page;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.sortByColumn(column, Comparator.comparing(item -> item.document.getPayload()));
    }
}
