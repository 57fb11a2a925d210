package t3.utils.docsview.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * Text cell editor for numbers; an edit keeps the number's type (see NumberValidator).
 */
public class NumberCellEditor extends t3.utils.docsview.editor.ValidatingCellEditor {

    public NumberCellEditor(Composite parent) {
        super(parent);
    }

    /**
     * Each call gives a new validator, since a NumberValidator holds the type of the value it last
     * formatted.
     */
    @Override
    protected t3.utils.docsview.editor.validation.ValueValidator createHandler() {
        return new t3.utils.docsview.editor.validation.NumberValidator();
    }
}
