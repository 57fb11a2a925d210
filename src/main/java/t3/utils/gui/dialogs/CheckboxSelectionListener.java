/*
 * Copies a CheckboxConfirmDialog's checkbox state into its selected field on every toggle, so the
 * dialog holds the latest choice in a plain field.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens for and processes selection of the dialog's checkbox.
 */
class CheckboxSelectionListener extends SelectionAdapter {
    final CheckboxConfirmDialog owner;

    CheckboxSelectionListener(CheckboxConfirmDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.selected = owner.checkbox.getSelection();
    }
}
