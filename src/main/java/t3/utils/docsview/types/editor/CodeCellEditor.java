package t3.utils.docsview.types.editor;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.codec.ValueCodec;

/**
 * Text cell editor for JavaScript code, written Code("..."). The value is read with ValueCodec's shell syntax.
 */
public class CodeCellEditor extends t3.utils.docsview.editor.ValidatingCellEditor {

    public CodeCellEditor(Composite parent, ValueCodec codec) {
        super(parent);
    }

    /**
     * The cell's text is checked as a code value, so Code("...") shell syntax.
     */
    @Override
    protected t3.utils.docsview.editor.validation.ValueValidator createHandler() {
        return t3.utils.docsview.editor.validation.ValueValidator.ofType(FieldType.CODE);
    }
}
