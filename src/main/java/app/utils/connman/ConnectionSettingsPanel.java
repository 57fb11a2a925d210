package app.utils.connman;

import java.util.Optional;
import java.util.UUID;

import com.mongodb.ConnectionString;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.ssh.store.CredentialService;
import t3.eldanex.gui.ssh.store.SshCredentials;
import t3.utils.swt.UiThread;

/**
 * A panel of the connection settings: the controls that its listeners switch (a value control
 * with its "default" button, the proxy and SSH tunnel buttons) and the connection they edit.
 */
class ConnectionSettingsPanel extends Composite {
    /** The connection that these fields edit. */
    final Connection3 connection;

    /** The tunnel settings of the connection. */
    final ConnectionConfig tunnelConfig;

    Control control;
    Control valueControl;
    Button defaultButton;
    Button proxyButton;
    Button sshTunnelButton;
    Control proxySettings;
    Control sshSettings;

    /** The stored SSH credentials, when the credential manager is set up. */
    @SuppressWarnings("unchecked")
    final Optional<CredentialService> credentialService = SshCredentials.getInstance();
    /** The name of the stored SSH credential chosen for the connection, or null. */
    String credentialId;
    /** The id of the connection edited (the stored credentials are assigned by it). */
    final UUID connectionConfig;
    /** The SSH panel that {@link SshCredentialPanelFactory} builds. */
    Composite credentialPanel;

    ConnectionSettingsPanel(final Composite parent, final int style, final Connection3 connection) {
        super(parent, style);
        this.connection = connection;
        this.tunnelConfig = connection;
        this.connectionConfig = connection.getId();
    }

    /** Enables the proxy and SSH settings to match the tunnel of the connection. */
    void updateControls() {
        if (proxyButton != null) {
            UiThread.setEnabled(proxySettings, proxyButton.getSelection());
        }
        if (sshTunnelButton != null) {
            sshTunnelButton.setSelection(tunnelConfig.isSshEnabled());
            if (sshSettings != null) {
                UiThread.setEnabledRecursively(sshSettings, tunnelConfig.isSshEnabled());
            }
        }
    }

    /**
     * Reads the servers, replica set, user, password, authentication database and mechanism, TLS
     * and read preference of a MongoDB URI into the connection; a URI that doesn't parse is
     * reported when {@code showErrors} is set.
     */
    void importUri(final String uri, final boolean showErrors) {
        final ConnectionString parsed;
        try {
            parsed = Connection3.parseConnectionString(uri);
        } catch (IllegalArgumentException e) {
            Logger.warn(e, "Invalid connection URI");
            if (showErrors) {
                MessageDialog.openError(getShell(), "Import URI", "Invalid connection URI: " + e.getMessage());
            }
            return;
        }
        connection.setServers(String.join(",", parsed.getHosts()), "");
        if (parsed.getRequiredReplicaSetName() != null) {
            connection.setReplicaSetName(parsed.getRequiredReplicaSetName());
        }
        if (parsed.getUsername() != null) {
            connection.setUserName(parsed.getUsername());
        }
        if (parsed.getCredential() != null) {
            connection.setAuthSource(parsed.getCredential().getSource());
            connection.setPassword(parsed.getPassword(), false);
            final String mechanism = parsed.getCredential().getMechanism();
            connection.setAuthMechanism(mechanism == null ? AuthMechanism.SHA256 : AuthMechanism.fromAuthString(mechanism));
        }
        if (parsed.getSslEnabled() != null) {
            connection.setSslEnabled(parsed.getSslEnabled());
        }
        if (parsed.getReadPreference() != null) {
            connection.setReadPreference(ReadPreference.fromString(parsed.getReadPreference().getName()));
        }
        updateControls();
    }
}
