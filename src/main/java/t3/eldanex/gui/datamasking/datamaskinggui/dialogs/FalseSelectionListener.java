package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Makes false the boolean that replaces the field values.
 */
class FalseSelectionListener extends SelectionAdapter {

    final BooleanSubstitutionEditor owner;

    FalseSelectionListener(BooleanSubstitutionEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only stores the choice; announcing the change is left to other listeners.
        owner.value = false;
    }
}
