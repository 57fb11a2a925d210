package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Any selection shows the view's targets again; the event's details are not used.
 */
class RefreshSelectionAdapter extends SelectionAdapter {
    RefreshSelectionAdapter(MigrationTabView view) {
        this.view = view;
    }

    final MigrationTabView view;

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.view.showTargets();
    }
}
