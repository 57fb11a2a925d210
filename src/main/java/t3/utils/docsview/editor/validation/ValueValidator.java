package t3.utils.docsview.editor.validation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.codec.ValueCodec;
import t3.utils.docsview.editor.ValidationResult;
import t3.utils.jsoneditor.InvalidJsonException;

/**
 * Turns the text of one kind of value into the value and back. Attached to a text field, it tells
 * its change listeners about each edit and shows why the current input is invalid as the field's
 * tool tip, followed by the help text.
 */
public abstract class ValueValidator {
    private final List<Runnable> changeListeners = new ArrayList<>();
    private final ModifyListener modifyListener = e -> textChanged();
    private String helpText;
    private Text text;

    /** The value the input stands for; a null value if it can't be read, with the reason. */
    public abstract ValidationResult validate(String input);

    /** The text the value is shown as. */
    public String format(Object value) {
        return value == null ? "" : value.toString();
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    /** Watches the edits of the text until {@link #deactivate()}. */
    public void attach(Text text) {
        deactivate();
        this.text = text;
        text.addModifyListener(modifyListener);
    }

    public void deactivate() {
        if (text != null && !text.isDisposed()) {
            text.removeModifyListener(modifyListener);
            text.setToolTipText(null);
        }
        text = null;
    }

    private void textChanged() {
        String error = validate(text.getText()).getErrorMessage();
        text.setToolTipText(error == null ? null : helpText == null ? error : error + "\n" + helpText);
        changeListeners.forEach(Runnable::run);
    }

    protected static ValidationResult valid(Object value) {
        return new ValidationResult(value, null);
    }

    protected static ValidationResult invalid(String errorMessage) {
        return new ValidationResult(null, errorMessage);
    }

    /** Reads shell text (e.g. {@code Code("...")}, {@code BinData(0, "...")}) that must give a value of the type. */
    public static ValueValidator ofType(FieldType type) {
        return new ValueValidator() {
            @Override
            public ValidationResult validate(String input) {
                try {
                    DocumentField field = ValueCodec.parseField(input, false);
                    FieldType parsed = field.getType();
                    boolean matches = parsed == type || type == FieldType.OBJECT && parsed == FieldType.DBREF;
                    return matches ? valid(field.getValue()) : invalid("Not a value of type " + type.getDescription());
                } catch (InvalidJsonException | RuntimeException e) {
                    return invalid("Not a value of type " + type.getDescription() + ": " + e.getMessage());
                }
            }

            @Override
            public String format(Object value) {
                return value == null ? "" : ValueCodec.formatValue(value);
            }
        };
    }
}
