package app.utils.connman;

import com.mongodb.ConnectionString;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import t3.utils.swt.UiThread;

/**
 * A panel of the connection settings: the controls that its listeners switch (a value control
 * with its "default" button, the proxy and SSH tunnel buttons) and the connection they edit.
 */
class FieldDescriptor extends Composite {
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

    FieldDescriptor(final Composite parent, final int style, final Connection3 connection) {
        super(parent, style);
        this.connection = connection;
        this.tunnelConfig = connection;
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
     * Reads the servers, replica set, user and authentication database of a MongoDB URI into the
     * connection; a URI that doesn't parse is reported when {@code showErrors} is set.
     */
    void importUri(final String uri, final boolean showErrors) {
        final ConnectionString parsed;
        try {
            parsed = new ConnectionString(uri);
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
        }
        updateControls();
    }
}
