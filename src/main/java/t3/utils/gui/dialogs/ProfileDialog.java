package t3.utils.gui.dialogs;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionEditorDialog;
import t3.eldanex.gui.credential.CredentialWrapper;
import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.ssh.store.CredentialService;
import t3.eldanex.gui.ssh.store.SshCredentials;
import t3.utils.ssh.ChatPanel;
import t3.utils.ssh.FloatingWindow;
import t3.utils.ssh.Participant;

/**
 * Asks for SSH credentials in a {@link NoProfileEditor}: the tunnel's server, user and password or
 * private key, with no saved profile needed, and the editor keeps the OK button's state. Opened
 * before a connection whose tunnel secret is not stored is opened
 * ({@link #askMissingSshCredentials}).
 */
public class ProfileDialog extends BaseDialog {

    private final CredentialService credentialService;
    private final SshCredential credential;
    private final ChatPanel settings;
    private final String registeredFrom;
    private NoProfileEditor editor;

    /**
     * @param credentialService the saved SSH profiles; null when profiles are not available
     * @param credential        the saved profile of the connection, or null
     * @param settings          the tunnel settings shown first and edited
     * @param registeredFrom    the name of the screen, for the profile store's records
     */
    public ProfileDialog(Shell parent, CredentialService credentialService, SshCredential credential,
            ChatPanel settings, String registeredFrom) {
        super(parent, true);
        this.credentialService = credentialService;
        this.credential = credential;
        this.settings = settings;
        this.registeredFrom = registeredFrom;
        setDialogTitle("SSH Credentials");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        editor = new NoProfileEditor(this, area, credentialService, credential, registeredFrom);
        editor.setChatPanel(settings);
        editor.addChangeListeners();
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

    @Override
    protected void okPressed() {
        try {
            // A RuntimeException from validate shows its message and keeps the dialog open with
            // the entries; OK closes only after validation passes.
            editor.validate();
        } catch (RuntimeException e) {
            MessageDialogs.showError(getShell(), "SSH Credentials", e);
            return;
        }
        super.okPressed();
    }

    /** The tunnel settings as entered (after OK). */
    public ChatPanel getSettings() {
        return settings;
    }

    /**
     * Before a connection with an SSH tunnel is opened: when its SSH password (or the passphrase
     * of its protected private key) is not stored, asks for the SSH credentials.
     *
     * @return the connection to open: the given one when nothing is missing, else a copy (same
     *         id, not saved) with the credentials entered; null when the user cancels
     */
    public static Connection3 askMissingSshCredentials(Shell shell, Connection3 connection) {
        final Participant ssh = connection.getParticipant();
        // Without a tunnel nothing is missing. With a private key only a protected key without a
        // stored passphrase counts; otherwise a password with no stored value counts.
        final boolean missing = ssh.isTunnelEnabled() && (FloatingWindow.PRIVATE_KEY == ssh.getAuthMode()
                ? ssh.isUsePrivateKeyPassword() && !ssh.getPrivateKeyPassphrase().hasValue()
                : !ssh.getPassword().hasValue());
        if (!missing) {
            return connection;
        }
        // With no store, service is null and the dialog works without profiles.
        final CredentialService service = (CredentialService) SshCredentials.getInstance().orElse(null);
        // profile stays null when there is no service.
        final SshCredential profile = service == null ? null : service.getCredentialForConnection(connection.getId());
        final ChatPanel entered = ConnectionEditorDialog.tunnelSettings(connection);
        final ProfileDialog dialog = new ProfileDialog(shell, service, profile, entered, "connectDialog");
        // Any return other than OK, closing the window included, counts as cancel.
        if (dialog.open() != Window.OK) {
            Logger.info("SSH credentials not given for {}", connection.getDisplayName());
            return null;
        }
        final Connection3 withCredentials = new Connection3(connection);
        // Set explicitly so the copy keeps the original's id whatever the copy constructor does.
        withCredentials.setId(connection.getId());
        // Only the copy gets the entered credentials; the given connection object is not changed
        // here.
        withCredentials.setSshCredential(new CredentialWrapper(dialog.getSettings()));
        return withCredentials;
    }
}
