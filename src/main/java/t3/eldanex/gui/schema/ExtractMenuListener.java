package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Extract" (target menu) extracts the selected field to another collection: calls the Reschema editor's extractSelectedField.
 */
class ExtractMenuListener extends SelectionAdapter {
    final ReschemaEditor editor;

    ExtractMenuListener(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The event's details are ignored; the editor extracts its selected field.
        editor.extractSelectedField();
    }
}
