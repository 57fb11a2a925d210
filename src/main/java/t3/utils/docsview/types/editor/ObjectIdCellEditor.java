package t3.utils.docsview.types.editor;

import org.eclipse.swt.widgets.Composite;

/**
 * Text cell editor for ObjectIds (24 hex digits).
 */
public class ObjectIdCellEditor extends t3.utils.docsview.editor.ValidatingCellEditor {

    /**
     * Checking is done by ObjectIdValidator alone, and this editor takes no codec.
     */
    public ObjectIdCellEditor(Composite parent) {
        super(parent);
    }

    @Override
    protected t3.utils.docsview.editor.validation.ValueValidator createHandler() {
        return new t3.utils.docsview.types.editor.validation.ObjectIdValidator();
    }
}
