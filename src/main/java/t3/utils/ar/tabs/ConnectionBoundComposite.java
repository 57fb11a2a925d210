package t3.utils.ar.tabs;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.swt.UiThread;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager2;
import t3.utils.gui.dialogs.MessageDialogs;
import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.AppController;
import t3.utils.export.connection.ConnectionMessages;

/**
 * Base class for a {@link TabContent} that is aware of a specific {@link Connection2}.
 * <p>
 * Provides helper methods for resolving connection objects from various sources,
 * loading them asynchronously, and embedding connection metadata into query builders.
 */
public abstract class ConnectionBoundComposite extends ConnectionTabContent {

    /**
     * Constructs a new {@code ConnectionBoundComposite} with the given {@link Connection2}.
     *
     * @param parent          the parent SWT {@link Composite}
     * @param style           the SWT style bits
     * @param connection      the associated {@link Connection2}, or null to be set later
     */
    public ConnectionBoundComposite(Composite parent, int style, Connection2 connection) {
        super(parent, style, connection);
    }

    /**
     * Loads a connection from query parameters and delivers it to the consumer.
     *
     * @param thisRequest A query with connect ID and other request options.
     * @param connectionConsumer The logic to run after the connection is confirmed.
     *
     * @param fieldName          A name of the connection being loaded, used for dialogs.
     */
    protected final void loadSourceConnection(AbstractQueryBuilder thisRequest, Consumer connectionConsumer, String fieldName) {

        deferRunnable(() -> {
            Connection2 connection = resolveConnectionFrom(thisRequest, fieldName);
            if (connection != null && connectionConsumer != null) {
                connectionConsumer.accept(connection);
            }
        });
    }

    /**
     * Attempts to resolve a {@link Connection2} from the query attributes.
     *
     * @param thisRequest A query with connect ID and other request options.
     * @param fieldName   A name of the connection being loaded.
     * @return the resolved {@code Connection2}, or null if not resolved
     *
     * <p>
     * If the connection ID is pending, the tab content is disabled.
     */
    protected final Connection2 resolveConnectionFrom(AbstractQueryBuilder thisRequest, String fieldName) {

        // A request without a connectionId resolves to null without disabling content or showing a
        // dialog; a malformed id makes UUID.fromString throw.
        Object connIdNode = thisRequest.get("connectionId");
        if(connIdNode == null) {
            return null;
        }

        UUID sourceConnId = UUID.fromString( (String) connIdNode);

        AppController dbapp = AppWindow.getInstance().getMongoDbApp();

        // A pending id disables the content and returns without a dialog, so a repeated request
        // does not show the message again.
        if( dbapp.isPendingId(sourceConnId) ) {
            disableContent();
            return null;
        }

        // The id is stored before the lookup, so it is kept even when the connection cannot be
        // resolved.
        setConnectionId( sourceConnId );

        if( ConnectionManager2.getInstance().hasConnection( sourceConnId ) ) {

            Connection2 connection = AppWindow.getInstance().getMongoDbApp().findConnection(sourceConnId);
            if (connection != null) {
                setConnection(connection);
                return connection;

            } else {
                //connection not found
                MessageDialogs.showMessage(AppWindow.getShell(),
                        ConnectionMessages.notLoadedTitle(fieldName),
                        ConnectionMessages.notLoadedMessage(fieldName));

            }

        }
        else {

            //connection is not managed - add id to pending and disable this tab
            dbapp.addPendingId(sourceConnId);
            disableContent();

            MessageDialogs.showMessage(AppWindow.getShell(),
                ConnectionMessages.notManagedTitle(fieldName),
                ConnectionMessages.notManagedMessage(fieldName));

        }

        return null;
    }

    /**
     * Adds connection info to the request if a connection is set
     *
     * @param thisRequest - a query with connect ID and other request options
     */
    @Override
    protected void putConnectionInfo(AbstractQueryBuilder thisRequest) {

        // Connection info is written only while a connection is set; a content that still has only
        // an id writes nothing.
        if(getConnection() != null) {
            super.putConnectionInfo(thisRequest);
        }

    }

    /**
     * Loads a connection and executes a consumer block on it asynchronously.
     *
     * <p>If the connection is not managed, an error dialog is shown.</p>
     *
     * @param connId           the {@link UUID} of the connection
     * @param blockConsumer    the logic to execute with the resolved connection
     * @param fieldName        the name of the connection field for error messages
     */
    protected void loadConnectionAsync(UUID connId, Consumer blockConsumer, String fieldName) {

        UiThread.runOnUiThread(() -> {

            setConnectionId(connId);

            ConnectionManager2 connectionMgr = ConnectionManager2.getInstance();
            if (connectionMgr.hasConnection(connId)) {

                //connection id exists in connection manager - get connection from map and run consumer
                Connection2 connection = AppWindow.getInstance().getMongoDbApp().findConnection(connId);
                // A managed id whose connection lookup returns null still sets null and passes
                // null to the consumer.
                setConnection(connection);
                blockConsumer.accept(connection);

            } else {
                MessageDialogs.showMessage(AppWindow.getShell(),
                    ConnectionMessages.notManagedTitle(fieldName),
                    ConnectionMessages.notManagedMessage(fieldName));

            }

        });
    }
}
