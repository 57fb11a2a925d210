package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * The user name, password and authentication database fields of password (SCRAM) authentication;
 * the password can be revealed unless the installation forbids it.
 */
public class PasswordField {

    private final Composite composite;
    private final Text userNameText;
    /**
     * Package visible so the visibility toggle can change its echo character.
     */
    final Text passwordText;
    private final Text authDatabaseText;

    /**
     * @param hiddenChar the echo character that masks the password
     * @param shownChar the echo character while revealed ('\0' shows the text)
     */
    public PasswordField(final Composite parent, final char shownChar, final char hiddenChar, final boolean revealDisabled) {
        composite = new Composite(parent, SWT.NONE);
        // There are three columns: label, field, and a third used only by the reveal button. The
        // other fields span two.
        composite.setLayout(new GridLayout(3, false));

        new Label(composite, SWT.NONE).setText("User name:");
        userNameText = new Text(composite, SWT.BORDER);
        userNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        new Label(composite, SWT.NONE).setText("Password:");
        passwordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
        // The password starts masked.
        passwordText.setEchoChar(hiddenChar);
        passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final ToolBar toolBar = new ToolBar(composite, SWT.FLAT);
        final ToolItem reveal = new ToolItem(toolBar, SWT.PUSH);
        reveal.setImage(IconManager.getIcon(IconKey.ShowPassword));
        // When revealing is forbidden, the button is still shown but disabled.
        reveal.setEnabled(!revealDisabled);
        // The toggle gets both characters to switch between, and the button itself.
        reveal.addSelectionListener(new PasswordVisibilityToggle(this, hiddenChar, shownChar, reveal));

        new Label(composite, SWT.NONE).setText("Authentication DB:");
        authDatabaseText = new Text(composite, SWT.BORDER);
        authDatabaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    }

    public Control getControl() {
        return composite;
    }

    public String getUserName() {
        return userNameText.getText();
    }

    public void setUserName(final String userName) {
        // Null shows as an empty field.
        userNameText.setText(userName == null ? "" : userName);
    }

    public char[] getPasswordChars() {
        // The password is returned as chars, so it need not become a String and the caller can
        // clear it.
        return passwordText.getTextChars();
    }

    public void setPasswordChars(final char[] chars) {
        // Null clears the field.
        passwordText.setTextChars(chars == null ? new char[0] : chars);
    }

    public String getAuthDatabase() {
        return authDatabaseText.getText();
    }

    public void setAuthDatabase(final String database) {
        authDatabaseText.setText(database == null ? "" : database);
    }
}
