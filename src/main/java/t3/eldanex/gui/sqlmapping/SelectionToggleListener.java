/*
 * Copies the mismatch-warning checkbox state into the dialog's mapping. The model is set before
 * the dialog's mismatch check is updated, so that update runs with the new flag already stored.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionToggleListener extends SelectionAdapter {
    final MappingEditDialog owner;

    SelectionToggleListener(MappingEditDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent se) {

        boolean active = owner.mismatchWarnButton.getSelection();

        owner.mapping.setWarnOnTypeMismatch(active);

        //
        // Update the state of the panel
        //
        owner.updateMismatchCheck();

    }
}
