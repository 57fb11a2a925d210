package t3.utils.docsview.types.editor;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.codec.ValueCodec;

/**
 * Text cell editor for JavaScript code with scope, written as shell text. The value is read with ValueCodec's shell syntax.
 */
public class CodeWithScopeCellEditor extends t3.utils.docsview.editor.ValidatingCellEditor {

    public CodeWithScopeCellEditor(Composite parent, ValueCodec codec) {
        super(parent);
    }

    /**
     * Checked as code with scope; plain Code("...") is a different type and does not pass this
     * check.
     */
    @Override
    protected t3.utils.docsview.editor.validation.ValueValidator createHandler() {
        return t3.utils.docsview.editor.validation.ValueValidator.ofType(FieldType.CODE_WITH_SCOPE);
    }
}
