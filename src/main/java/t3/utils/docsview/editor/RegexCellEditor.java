package t3.utils.docsview.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * Text cell editor for regular expressions written /pattern/options.
 */
public class RegexCellEditor extends t3.utils.docsview.editor.ValidatingCellEditor {

    public RegexCellEditor(Composite parent) {
        super(parent);
    }

    /**
     * The validator takes /pattern/options or a bare pattern and gives a BsonRegularExpression.
     */
    @Override
    protected t3.utils.docsview.editor.validation.ValueValidator createHandler() {
        return new t3.utils.docsview.editor.validation.RegexValidator();
    }
}
