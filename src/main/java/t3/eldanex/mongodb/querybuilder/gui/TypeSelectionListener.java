package t3.eldanex.mongodb.querybuilder.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.FieldType;

/**
 * A type chosen in a {@link TypeInputEditor}'s combo becomes its value; the query is then built
 * again.
 */
class TypeSelectionListener extends SelectionAdapter {

    final TypeInputEditor editor;
    final ChangeReporter callbacks;

    TypeSelectionListener(TypeInputEditor editor, ChangeReporter callbacks) {
        this.editor = editor;
        this.callbacks = callbacks;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        editor.typeValue.setFieldType(FieldType.fromString(editor.typeCombo.getText()));
        if (callbacks != null) {
            callbacks.report();
        }
    }
}
