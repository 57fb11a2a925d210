package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Change type" (target menu) changes the selected target field's type: calls the Reschema editor's changeFieldType.
 */
class ChangeTypeMenuListener extends SelectionAdapter {
    final ReschemaEditor editor;

    ChangeTypeMenuListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The toolbar's "Change type" calls the same method, so both act alike.
        editor.changeFieldType();
    }
}
