package t3.utils.docsview.types.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * Text cell editor for symbols.
 */
public class SymbolCellEditor extends t3.utils.docsview.editor.ValidatingCellEditor {

    /**
     * Only creates the editor; SymbolValidator checks and converts each edit.
     */
    public SymbolCellEditor(Composite parent) {
        super(parent);
    }

    /**
     * SymbolValidator accepts any text, so this editor never rejects an entry.
     */
    @Override
    protected t3.utils.docsview.editor.validation.ValueValidator createHandler() {
        return new t3.utils.docsview.types.editor.validation.SymbolValidator();
    }
}
