package t3.utils.docsview.editor.wrapper;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.codec.ValueCodec;
import t3.utils.docsview.editor.inputs.SearchInput;
import t3.utils.docsview.editor.validation.ValueValidator;

/**
 * Value input for a type written in shell syntax (Code("..."), BinData(...), [ ... ], { ... }):
 * the input must read as a value of that type.
 */
public class TypedEditorWrapper extends SearchInput {

    public TypedEditorWrapper(Composite parent, FieldType type, ValueCodec codec) {
        // The validator is built from the type, so only shell text of that type is accepted; an
        // object type also takes a DBRef.
        super(parent, ValueValidator.ofType(type));
    }
}
