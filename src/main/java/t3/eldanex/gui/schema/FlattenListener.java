package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Flatten" (toolbar) flattens the selected object or array: calls the Reschema editor's flattenField.
 */
class FlattenListener extends SelectionAdapter {
    final ReschemaEditor editor;

    FlattenListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event's details are not used; everything is left to flattenField.
        editor.flattenField();
    }
}
