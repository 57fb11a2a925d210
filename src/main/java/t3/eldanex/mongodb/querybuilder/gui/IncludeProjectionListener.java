package t3.eldanex.mongodb.querybuilder.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.mongodb.query.Projection;

/**
 * The include checkbox of a projection row: the row takes part in the projection only when ticked.
 */
class IncludeProjectionListener extends SelectionAdapter {

    final ProjectionFieldEditor row;
    final Projection projection;

    IncludeProjectionListener(ProjectionFieldEditor row, Projection projection) {
        this.row = row;
        this.projection = projection;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        row.setIncluded(row.includeCheckbox.getSelection());
        row.host.getModel().refreshPreview();
    }
}
