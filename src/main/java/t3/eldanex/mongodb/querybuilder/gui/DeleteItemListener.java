package t3.eldanex.mongodb.querybuilder.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The delete button of a row: removes the row from its list.
 */
class DeleteItemListener extends SelectionAdapter {

    final ProjectionRow row;

    DeleteItemListener(ProjectionRow row) {
        this.row = row;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        row.host.removeField(row);
    }
}
