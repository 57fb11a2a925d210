/*
 * Forwards any selection on the widget it is attached to to the owning MappingDialog's runCommand,
 * without reading the event.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommandSelectionAdapter extends SelectionAdapter {
    CommandSelectionAdapter(MappingDialog dialog) {
        this.owner = dialog;
    }

    final MappingDialog owner;

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.runCommand();
    }
}
