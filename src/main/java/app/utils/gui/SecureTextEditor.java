package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.utils.FieldSpec;
import t3.utils.ai.secret.EncryptedSecret;

/**
 * Form row editing an {@link EncryptedSecret} field in a masked text box; an empty box stores an
 * empty secret.
 */
public class SecureTextEditor extends TextFieldEditor {

    public SecureTextEditor(Composite parent, FieldSpec field, Supplier<?> model) {
        super(parent, field, model, SWT.BORDER | SWT.PASSWORD);
    }

    /** The secret the input holds now (empty when the input is). */
    public EncryptedSecret getSecret() {
        return (EncryptedSecret) readValue();
    }

    @Override
    protected Object readValue() {
        String value = text.getText();
        // An empty box gives a secret with no value rather than one of zero characters.
        return value.isEmpty() ? new EncryptedSecret() : new EncryptedSecret(value.toCharArray());
    }

    @Override
    protected void showValue(Object value) {
        EncryptedSecret secret = (EncryptedSecret) value;
        // A null secret, or one without a value, shows as an empty box. Setting the text runs the
        // modify listener and so stores again.
        text.setText(secret == null || !secret.hasValue() ? "" : secret.getString());
    }
}
