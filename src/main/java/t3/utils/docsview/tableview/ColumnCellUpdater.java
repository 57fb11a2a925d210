/*
 * Click handler for one column header item that brings the item back into line with the view
 * state. It first moves the item within the table selection to its current index, then either
 * blanks a hidden column at its configured index or relabels a visible one, keeps its width and
 * asks the view to refresh the node asynchronously.
 */
package t3.utils.docsview.tableview;

import app.utils.docsview.DocsTableViewState;
import t3.utils.swt.UiThread;
import t3.utils.at.ClickListener;
import t3.utils.at.TableColumnItem;
import app.utils.CsvEscaper;

class ColumnCellUpdater implements ClickListener {
    ColumnCellUpdater(TableView table, TableColumnItem item, DocsTableViewState viewState, ColumnDefinition column, int columnIndex) {
        this.table = table;

        this.item = item;
        this.viewState = viewState;
        this.column = column;
        this.columnIndex = columnIndex;
    }

    final TableView table;
    final DocsTableViewState viewState;
    final TableColumnItem item;
    final ColumnDefinition column;
    final int columnIndex;

    @Override
    public void onClick() {
        // Move column into place.
        int oldIndex = table.selection.indexOf(item);
        // The selection list is reordered to match the item's position before any hidden or
        // visible handling, so later lookups by index agree with the header.
        table.selection.move(oldIndex, item.getIndex());

        if(viewState.isHidden(column)) {
            // Hide cell.
            if(item.getIndex() != columnIndex) {
                // A hidden column is put back at the index given at construction and the selection
                // is told about the change; nothing is done when it is already there.
                item.setIndex(columnIndex);
                table.selection.update(item);
            }
            item.setText("");
        } else {
            // Update cell text.
            String text = CsvEscaper.INSTANCE.escape(column.getName());

            // A bullet prefix marks the column that the view state treats as primary for this
            // node.
            if (viewState.isPrimary(table.node, column))
                text = "\u2022 " + text;
            item.setText(text);

            // Stretched headers are not recorded, so only widths the user set are stored in the
            // view state.
            if (!table.stretched(item.getHeader())) {
                viewState.setColumnWidth(column, item.getWidth());
            }

            UiThread.runAsync(table.docsView, () -> {
                // By the time the async task runs the node may be gone or the view disposed, so
                // both are rechecked before refreshing.
                if (table.node == null) return;
                if (UiThread.isDisposed(table.docsView)) return;

                table.docsView.refreshNode(table.node);
            });
        }
    }
}
