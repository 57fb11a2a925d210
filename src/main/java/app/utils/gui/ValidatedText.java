package app.utils.gui;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field with a grey hint shown while it is empty. Its value is the trimmed text, or empty
 * when the field holds only blanks; listeners hear of every change.
 */
public class ValidatedText extends Text {

    public ValidatedText(Composite parent, String hint) {
        this(parent, hint, SWT.SINGLE | SWT.BORDER);
    }

    public ValidatedText(Composite parent, String hint, int style) {
        super(parent, style);
        if (hint != null) {
            // A null hint leaves the message unset.
            setMessage(hint);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        // This fires on every modification, including setText from clear() and other program
        // changes.
        addModifyListener(e -> listener.changed());
    }

    public void addFilterListener(FilterListener listener) {
        addModifyListener(e -> listener.filterChanged());
    }

    /** The trimmed text, or empty when blank. */
    public Optional<String> getValue() {
        String text = getText();
        // "   " gives empty, and "  ab " gives "ab".
        return StringUtils.isBlank(text) ? Optional.empty() : Optional.of(text.trim());
    }

    /**
     * These getters all return the same value as getValue().
     */
    public Optional<String> getOptionalValue() {
        return getValue();
    }

    public Optional<String> getOptionalText() {
        return getValue();
    }

    public Optional<String> getEnteredText() {
        return getValue();
    }

    public Optional<String> getFilterValue() {
        return getValue();
    }

    /** The text as typed, blanks included. */
    public String getRawText() {
        return getText();
    }

    public void clear() {
        setText("");
    }

    @Override
    protected void checkSubclass() {
        // subclassing Text is intended here
    }
}
