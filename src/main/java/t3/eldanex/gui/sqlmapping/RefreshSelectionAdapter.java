package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Any selection refreshes the label provider; the event's details are not used.
 */
class RefreshSelectionAdapter extends SelectionAdapter {
    RefreshSelectionAdapter(MigrationTabView labelProvider) {
        this.provider = labelProvider;
    }

    final MigrationTabView provider;

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.provider.showTargets();
    }
}
