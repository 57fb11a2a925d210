package t3.utils.docsview.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * Text cell editor for string values.
 */
public class StringCellEditor extends t3.utils.docsview.editor.ValidatingCellEditor {

    public StringCellEditor(Composite parent) {
        super(parent);
    }

    /**
     * Every input is valid and stands for itself, so this editor never shows an error.
     */
    @Override
    protected t3.utils.docsview.editor.validation.ValueValidator createHandler() {
        return new t3.utils.docsview.editor.validation.TextValidator();
    }
}
