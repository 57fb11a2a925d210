package t3.utils.docsview.editor.wrapper;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.codec.ValueCodec;
import t3.utils.docsview.editor.inputs.SearchInput;
import t3.utils.docsview.editor.validation.ValueValidator;

/**
 * Value input for plain text.
 */
public class TextEditorWrapper extends SearchInput {

    /**
     * Checking and the error colour come from SearchInput with the given validator.
     */
    public TextEditorWrapper(Composite parent, ValueValidator validator, FieldType type, ValueCodec codec) {
        super(parent, validator);
    }
}
