package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

/**
 * One request to open a connection: the saved connection to open and the shell that prompts and
 * errors are shown on.
 */
public class ConnectionRequest {

    private final Shell shell;
    /**
     * Not final: set after the request is created, and null until then.
     */
    private Connection3 connectionInfo;

    public ConnectionRequest(final Shell shell) {
        // The shell is fixed for the whole request.
        this.shell = shell;
    }

    public Shell getShell() {
        return shell;
    }

    public Connection3 getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(final Connection3 connectionInfo) {
        this.connectionInfo = connectionInfo;
    }
}
