package t3.eldanex.gui.ssh;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldSpec;
import app.utils.gui.FieldEditor;
import app.utils.gui.TextFieldEditor;

/**
 * Makes the editor row of a form field (label and text input) on a two-column form.
 */
final class FormFieldFactory {

    private FormFieldFactory() {
    }

    /**
     * Every field gets a text editor whatever its spec; the model supplier is passed on unchanged.
     */
    static FieldEditor createField(final Composite parent, final FieldSpec field, final Supplier<?> model) {
        return new TextFieldEditor(parent, field, model);
    }
}
