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
import t3.utils.export.connection.ConnectionMessages;

/**
 * An abstract {@link TabContent} extension that
 * supports binding to two {@link Connection2} instances (e.g., source and target).
 */
public abstract class ConnectionPairComposite extends TabContent {

    /** Resolved target {@link Connection2}. */
    private Connection2 targetConnection;

    /** Connection ID for the target. */
    private UUID targetId = null;

    /** Resolved source {@link Connection2}. */
    private Connection2 sourceConnection;

    /** Connection ID for the source. */
    private UUID sourceId = null;

    /**
     * Constructs a new {@code ConnectionPairComposite}.
     *
     * @param parent           the parent {@link Composite}
     * @param style            the SWT style bits
     * @param targetConnection the target connection
     * @param sourceConnection the source connection
     */
    public ConnectionPairComposite(Composite parent, int style,
                                   Connection2 targetConnection, Connection2 sourceConnection) {
        super(parent, style);
        this.targetConnection = targetConnection;
        this.sourceConnection = sourceConnection;
    }

    /**
     * Writes the id and server version of the source and target connections into the builder.
     *
     * @param builder the builder to write to
     */
    protected void writeConnectionDetails(AbstractQueryBuilder builder) {

        // Each side is written only when its connection is set, so a pair with one side unresolved
        // yields keys for the other side alone.
        Connection2 srcConn = getSourceConnection();
        if (srcConn != null) {
            builder.put("source.connectionId", srcConn.getId().toString());
            builder.put("source.serverVersion", srcConn.getServerInfo().getVersion());
        }

        Connection2 trgtConn = getTargetConnection();
        if (trgtConn != null) {
            builder.put("target.connectionId", trgtConn.getId().toString());
            builder.put("target.serverVersion", trgtConn.getServerInfo().getVersion());
        }

    }

    /**
     * Resolves a connection by ID, assigning it via provided setters.
     */
    private Connection2 resolveConnection(
            UUID id,
            String role,
            Consumer<UUID> idSetter,
            Consumer<Connection2> connectionSetter
    ) {
        // A null id returns before any setter runs, so the stored id and connection keep their
        // earlier values.
        if (id == null) return null;

        // The id is stored before lookup, so it is kept even when the lookup fails and a dialog is
        // shown; the connection field is then left unchanged.
        idSetter.accept(id);
        ConnectionManager2 connectionMgr = ConnectionManager2.getInstance();

        // Two failures are told apart: an id the manager does not know gives the "not managed"
        // dialog, while a known id whose connection cannot be fetched gives the "not loaded"
        // dialog.
        if (connectionMgr.hasConnection(id)) {

            Connection2 connection = AppWindow.getInstance().getMongoDbApp().findConnection(id);
            if (connection != null) {
                connectionSetter.accept(connection);
                return connection;
            } else {
                //connection not found
                MessageDialogs.showMessage(AppWindow.getShell(),
                        ConnectionMessages.notLoadedTitle(role),
                        ConnectionMessages.notLoadedMessage(role));
            }
        } else {
            //connection manager does not have this conn id
            MessageDialogs.showMessage(AppWindow.getShell(),
                    ConnectionMessages.notManagedTitle(role),
                    ConnectionMessages.notManagedMessage(role));

        }
        return null;
    }

    /**
     * Resolves and assigns the source connection based on the given UUID.
     *
     * @param id the source connection ID
     * @return the resolved source connection, or null if not found
     */
    protected final Connection2 resolveSourceConnection(UUID id) {
        return resolveConnection(id, "source", this::setSourceId, this::setSourceConnection);
    }

    /**
     * Resolves and assigns the target connection based on the given UUID.
     *
     * @param id the target connection ID
     * @return the resolved target connection, or null if not found
     */
    protected final Connection2 resolveTargetConnection(UUID id) {
        return resolveConnection(id, "target", this::setTargetId, this::setTargetConnection);
    }

    /**
     * Executes the given consumer once the specified source connection is available.
     *
     * @param connId   the ID of the source connection
     * @param consumer the logic to run once the connection is resolved
     */
    protected final void withSourceConnection(UUID connId, Consumer consumer) {
        // Resolution is deferred, so dialogs and setters run later, not before this method
        // returns; the consumer runs only for a resolved connection and a non-null consumer.
        deferRunnable(() -> {
            Connection2 connection = resolveSourceConnection(connId);
            if (connection != null && consumer != null) {
                consumer.accept(connection);
            }
        });
    }

    /**
     * Executes the given consumer once the specified target connection is available.
     *
     * @param connId   the ID of the target connection
     * @param consumer the logic to run once the connection is resolved
     */
    protected final void withTargetConnection(UUID connId, Consumer consumer) {
        deferRunnable(() -> {
            Connection2 connection = resolveTargetConnection(connId);
            if (connection != null && consumer != null) {
                consumer.accept(connection);
            }
        });
    }

    /**
     * Loads a connection from a UUID and applies the consumer logic.
     *
     * @param id       the connection ID
     * @param consumer the logic to apply to the loaded connection
     * @param name     the name of the connection
     */
    private void loadConnection(UUID id, Consumer consumer, String name) {

        // A null id is skipped silently, with no dialog, and the consumer is never called.
        if (id == null) {
            return;
        }

        ConnectionManager2 connectionMgr = ConnectionManager2.getInstance();
        if (connectionMgr.hasConnection(id)) {

            //connection id exists in connection manager - get connection from map and run consumer
            Connection2 connection2 = AppWindow.getInstance().getMongoDbApp().findConnection(id);
            // The consumer is called even when getConnection returns null for a managed id, so it
            // must accept null.
            consumer.accept(connection2);

        } else {
            MessageDialogs.showMessage(AppWindow.getShell(),
                    ConnectionMessages.notManagedTitle(name),
                    ConnectionMessages.notManagedMessage(name));

        }

    }

    /**
     * Loads both source and target connections based on their UUIDs.
     *
     * @param sourceId        A Unique identifier of the source connection
     * @param sourceConsumer  A logic to apply to the loaded source connection.
     * @param targetId        A Unique identifier of the target connection.
     * @param targetConsumer  A logic to apply to the loaded target connection.
     *
     * <p>If a connection is not managed, a message dialog is shown.</p>
     */
    protected void loadConnections(UUID sourceId, Consumer sourceConsumer, UUID targetId, Consumer targetConsumer) {

        // Source is loaded before target on the UI thread; a failure on one side shows its dialog
        // but does not stop the other side.
        UiThread.runOnUiThread(() -> {

            //source
            loadConnection(sourceId, (Consumer<Connection2>) connection2 -> {
                // The id and connection are set before the caller's consumer runs, so the consumer
                // sees this composite already bound; a null consumer throws here.
                setSourceId(sourceId);
                setSourceConnection(connection2);
                sourceConsumer.accept(connection2);
            }, "source");

            //target
            loadConnection(targetId, (Consumer<Connection2>) connection2 -> {
                setTargetId(targetId);
                setTargetConnection(connection2);
                targetConsumer.accept(connection2);
            }, "target");

        });

    }

    /** @return the source {@link Connection2} */
    public Connection2 getSourceConnection() {
        return sourceConnection;
    }

    /** @return the target {@link Connection2} */
    public Connection2 getTargetConnection() {
        return targetConnection;
    }

    /** Sets the source {@link Connection2} */
    public void setSourceConnection(Connection2 sourceConnection) {
        this.sourceConnection = sourceConnection;
    }

    /** Sets the target {@link Connection2} */
    public void setTargetConnection(Connection2 targetConnection) {
        this.targetConnection = targetConnection;
    }

    /** Sets the source connection ID */
    public void setSourceId(UUID sourceId) {
        this.sourceId = sourceId;
    }

    /** Sets the target connection ID */
    public void setTargetId(UUID targetId) {
        this.targetId = targetId;
    }

    /** @return the source connection ID */
    public UUID getSourceId() {
        return sourceId;
    }

    /** @return the target connection ID */
    public UUID getTargetId() {
        return targetId;
    }
}
