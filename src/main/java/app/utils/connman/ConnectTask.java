/*
 * Runs one connection attempt through the connection service and passes the outcome to the shell's
 * display thread. It queues an error runnable or a success runnable via asyncExec, passing itself
 * so the callback can reach the shell and listener.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

class ConnectTask implements Runnable {
    final Shell shell;
    final Connection3 connection;
    final ConnectionRefreshListener listener;
    final Connection2 result;
    final ConnectionManager2 connectionService;

    ConnectTask(ConnectionManager2 connectionService, Shell shell, Connection3 connection, ConnectionRefreshListener listener, Connection2 result) {
        this.connectionService = connectionService;
        this.shell = shell;
        this.connection = connection;
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        // Skips the attempt when the shell is gone, because its display would be needed for either
        // callback.
        if (shell == null || shell.isDisposed()) return;

        Connection2 connectionResult;
        try {
            connectionResult = connectionService.connect(connection);
        } catch (ConnectionException e) {
            shell.getDisplay().asyncExec(new ConnectionErrorRunnable(this, e));
            return;
        }

        shell.getDisplay().asyncExec(new ConnectionSuccessRunnable(this, connectionResult));
    }
}
