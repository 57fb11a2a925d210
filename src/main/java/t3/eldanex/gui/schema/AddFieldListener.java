package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Add new field" (toolbar) adds a target field: calls the Reschema editor's addNewField.
 */
class AddFieldListener extends SelectionAdapter {
    final ReschemaEditor editor;

    AddFieldListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event's details are ignored; any selection of the item adds a field.
        editor.addNewField();
    }
}
