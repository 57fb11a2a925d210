package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Change source" (target menu) changes the selected target field's source: calls the Reschema editor's changeFieldSource.
 */
class ChangeSourceMenuListener extends SelectionAdapter {
    final ReschemaEditor editor;

    ChangeSourceMenuListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The toolbar's "Change Source" calls the same method, so both act alike.
        editor.changeFieldSource();
    }
}
