package t3.utils.docsview.input.widgets;

import org.eclipse.swt.widgets.Composite;

import t3.utils.codec.ValueCodec;
import t3.utils.docsview.editor.ValidationResult;
import t3.utils.docsview.input.spec.ObjectSpec;
import t3.utils.jsoneditor.InvalidJsonException;

/**
 * A value typed in shell syntax (a document, array, number, string...), read with the codec and
 * checked against the spec.
 */
public class DocumentEditor extends ValueEditor {

    private final ObjectSpec spec;
    private final ValueCodec codec;

    public DocumentEditor(Composite parent, ObjectSpec spec, ValueCodec codec) {
        super(parent);
        this.spec = spec;
        this.codec = codec;
    }

    @Override
    public void setValue(Object value) {
        // An empty string leaves the field empty (a caller's "no value yet").
        text.setText("".equals(value) ? "" : codec.format(value));
    }

    @Override
    public ValidationResult validate() {
        String input = text.getText().trim();
        if (input.isEmpty()) {
            return new ValidationResult(null, "Enter a value");
        }
        try {
            return spec.check(codec.parse(input).getValue());
        } catch (InvalidJsonException | RuntimeException e) {
            return new ValidationResult(null, e.getMessage() != null ? e.getMessage() : "Not a valid value");
        }
    }
}
