package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Add custom field" (toolbar) adds a source field: calls the Reschema editor's addSourceField.
 */
class AddCustomFieldListener extends SelectionAdapter {
    final ReschemaEditor editor;

    AddCustomFieldListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.addSourceField();
    }
}
