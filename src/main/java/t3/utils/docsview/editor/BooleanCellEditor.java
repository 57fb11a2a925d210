package t3.utils.docsview.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * Text cell editor for true/false values.
 */
public class BooleanCellEditor extends t3.utils.docsview.editor.ValidatingCellEditor {

    public BooleanCellEditor(Composite parent) {
        super(parent);
    }

    @Override
    protected t3.utils.docsview.editor.validation.ValueValidator createHandler() {
        return new t3.utils.docsview.editor.validation.BooleanValidator();
    }
}
