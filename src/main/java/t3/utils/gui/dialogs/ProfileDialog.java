package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.ssh.store.CredentialService;

/**
 * Asks for SSH credentials in a {@link NoProfileEditor}: a saved profile may be picked, or none,
 * and the editor keeps the OK button's state.
 */
public class ProfileDialog extends BaseDialog {

    private final CredentialService credentialService;
    private final SshCredential credential;
    private final String hostNameDisplayFormat;

    /**
     * @param credential            the credentials shown first; null starts with none
     * @param hostNameDisplayFormat how the host is named in the editor's texts
     */
    public ProfileDialog(Shell parent, CredentialService credentialService, SshCredential credential,
            String hostNameDisplayFormat) {
        super(parent, true);
        this.credentialService = credentialService;
        this.credential = credential;
        this.hostNameDisplayFormat = hostNameDisplayFormat;
        setDialogTitle("SSH Credentials");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new NoProfileEditor(this, area, credentialService, credential, hostNameDisplayFormat);
        return area;
    }

    /** Open to the editor of this package, which enables and disables OK. */
    @Override
    protected Button getButton(int id) {
        return super.getButton(id);
    }

    /** Lays the dialog out again after the editor showed or hid fields, and fits the window to it. */
    void refreshLayout() {
        updateShellSize();
    }
}
