package t3.utils.ssh;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldSpec;
import app.utils.gui.EnumEditor;

/**
 * The SSH auth mode combo of {@link ExportOptionsController}: shows each mode's user string.
 */
class DiffStatus extends EnumEditor {
    final ExportOptionsController controller;

    DiffStatus(ExportOptionsController controller, Composite parent, FieldSpec field, Supplier<?> model) {
        super(parent, field, model);
        this.controller = controller;
    }

    @Override
    protected String labelOf(Object constant) {
        // Every constant shown must be a FloatingWindow. Any other type fails here with a
        // ClassCastException.
        return ((FloatingWindow) constant).getUserString();
    }
}
