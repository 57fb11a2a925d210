package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Change type" (toolbar) changes the selected target field's type: calls the Reschema editor's changeFieldType.
 */
class ChangeTypeListener extends SelectionAdapter {
    final ReschemaEditor editor;

    ChangeTypeListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The target menu's "Change type" calls the same method, so both act alike.
        editor.changeFieldType();
    }
}
