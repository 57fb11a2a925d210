/*
 * Notifies the owning MigrationTabView through onChange whenever the widget it is attached to is
 * selected, without reading the event.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TargetSelectionAdapter extends SelectionAdapter {
    final MigrationTabView source;
    final MigrationTabView owner;

    /**
     * The first view receives the notification; the second is held as source.
     */
    TargetSelectionAdapter(MigrationTabView owner, MigrationTabView source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.onChange();
    }
}
