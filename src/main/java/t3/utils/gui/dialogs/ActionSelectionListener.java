package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener that forwards selection events to the owning {@link FieldPickerDialog}.
 */

class ActionSelectionListener extends SelectionAdapter {
    final FieldPickerDialog owner;

    ActionSelectionListener(FieldPickerDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only the fact of selection is passed on; the event details are dropped.
        owner.handleSelection();
    }
}
