package t3.utils.docsview.editor.wrapper;

import org.eclipse.swt.widgets.Composite;

import t3.utils.codec.ValueCodec;
import t3.utils.docsview.editor.inputs.SearchInput;
import t3.utils.docsview.editor.validation.ValueValidator;

/**
 * Value input whose text is read and formatted by a validator of its kind (dates, numbers ...).
 */
public class FormattedEditorWrapper extends SearchInput {

    /**
     * Checking, the error colour and the tool tip all come from SearchInput with this validator.
     */
    public FormattedEditorWrapper(Composite parent, ValueValidator validator, ValueCodec codec) {
        super(parent, validator);
    }
}
