package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Makes true the boolean that replaces the field values.
 */
class TrueSelectionListener extends SelectionAdapter {

    final BooleanSubstitutionEditor owner;

    TrueSelectionListener(BooleanSubstitutionEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only stores the choice; nothing is announced here.
        owner.value = true;
    }
}
