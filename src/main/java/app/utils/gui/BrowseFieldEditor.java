package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.FieldSpec;

/**
 * A {@link FileEditor} whose subclass decides how the file is picked (title, filters).
 */
public abstract class BrowseFieldEditor extends FileEditor {

    protected BrowseFieldEditor(Composite parent, FieldSpec field, Supplier<?> model) {
        super(parent, field, model);
    }

    /**
     * Subclasses open their own picker on the given shell and return what was chosen.
     */
    @Override
    protected abstract String browse(Shell shell);
}
