/*
 * A selection listener that refreshes the given field tree viewer each time its widget is
 * selected.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {

    final FieldTreeViewer viewer;

    RefreshSelectionListener(FieldTreeViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        viewer.refresh();
    }
}
