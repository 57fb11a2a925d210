package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the "warn on type mismatch" check box into the edited mapping.
 */
class MismatchSelectionAdapter extends SelectionAdapter {

    final OptionsPanel dialog;

    MismatchSelectionAdapter(OptionsPanel dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.mapping.setWarnOnTypeMismatch(dialog.mismatchWarnButton.getSelection());
    }
}
