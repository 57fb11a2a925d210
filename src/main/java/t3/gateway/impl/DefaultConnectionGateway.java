package t3.gateway.impl;

import app.utils.connman.ConnectionManager2;
import t3.gateway.api.ConnectionGateway;

/**
 * The gateway of the desktop application, backed by its connection manager.
 */
public class DefaultConnectionGateway implements ConnectionGateway {

    private final ConnectionManager2 connectionManager;
    private volatile Runnable focusHandler = () -> { };

    public DefaultConnectionGateway(ConnectionManager2 connectionManager) {
        this.connectionManager = connectionManager;
    }

    public ConnectionManager2 getConnectionManager() {
        return connectionManager;
    }

    @Override
    public void setFocusHandler(Runnable focusHandler) {
        this.focusHandler = focusHandler == null ? () -> { } : focusHandler;
    }

    @Override
    public void focus() {
        focusHandler.run();
    }
}
