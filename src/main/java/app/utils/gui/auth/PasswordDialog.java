package app.utils.gui.auth;

import java.util.Arrays;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.AuthMechanism;

/**
 * Asks for the password of a user while connecting with the given authentication mechanism. The
 * password entered is kept as characters until {@link #clearPassword()} wipes them.
 */
public class PasswordDialog extends TitleAreaDialog {

    private final String title;
    private final String message;
    private final String username;
    private final AuthMechanism mechanism;
    private Text passwordText;
    private char[] password;

    public PasswordDialog(Shell parent, String title, String message, String username, AuthMechanism mechanism) {
        super(parent);
        this.title = title;
        this.message = message;
        this.username = username;
        this.mechanism = mechanism;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        // The title area shows the mechanism's name, while the given title goes to the shell.
        setTitle(mechanism.getDisplayName());
        setMessage(message);

        Composite body = new Composite(area, SWT.NONE);
        body.setLayout(new GridLayout(2, false));
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        new Label(body, SWT.NONE).setText("Username:");
        Text usernameText = new Text(body, SWT.BORDER | SWT.READ_ONLY);
        // A null username shows as an empty field.
        usernameText.setText(username == null ? "" : username);
        usernameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        new Label(body, SWT.NONE).setText("Password:");
        passwordText = new Text(body, SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Focus goes to the password because the username field is read only.
        passwordText.setFocus();
        return area;
    }

    @Override
    protected void okPressed() {
        // Any array from an earlier OK is wiped before a new one is taken.
        clearPassword();
        // The password is taken as characters, not as a String, and the field is emptied at once
        // so it holds the text no longer than needed.
        password = passwordText.getTextChars();
        passwordText.setText("");
        // The password must be read before this call, since closing disposes the widgets.
        super.okPressed();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Connect is the default button, so Enter submits.
        createButton(parent, IDialogConstants.OK_ID, "Connect", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /** The password entered (null until OK is pressed); {@link #clearPassword()} wipes this array. */
    public char[] getPassword() {
        // This is the same array, not a copy, so after clearPassword() the caller's array holds
        // only '0' characters.
        return password;
    }

    /** Overwrites the entered characters so they do not linger in memory. */
    public void clearPassword() {
        if (password != null) {
            Arrays.fill(password, '0');
            password = null;
        }
    }
}
