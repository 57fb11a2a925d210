package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Rebuilds the edited mapping when the user picks another field type; only a real index change
 * counts, and the type is then taken as chosen (no detection from the name).
 */
class TypeSelectionAdapter extends SelectionAdapter {

    final OptionsPanel dialog;

    TypeSelectionAdapter(OptionsPanel dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (dialog.typeCombo.getSelectionIndex() != dialog.typeIndex) {
            dialog.typeIndex = dialog.typeCombo.getSelectionIndex();
            dialog.onNameChanged(true);
        }
    }
}
