package t3.utils.ar.tabs;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ScopeKind;
import eldanex.mongodb.app.AppController;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import t3.utils.store.AppSettings;
import t3.utils.store.PropertiesSavedListener;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.swt.UiThread;

/**
 * This class represents abstract tab instance working with database connection,
 * provides bootstrapping of the content to run within tab instance.
 */
public abstract class ConnectionTabContent extends TabContent
{
    /* connection the tab works with */
    private Connection2 connection;
    /* listener for connection property changes */
    private Consumer<Connection2> connectionListener;
    /* an instance associated with the tab instance, to allow reconnection */
    private UUID connectionId;
    /* true if connection is read only */
    private boolean readOnly;

    /**
     * The connection may be null. The id is then taken from connectionId, which is set later from
     * saved state.
     */
    public ConnectionTabContent(final Composite parent, final int style, final Connection2 connectionInfo)
    {
        super(parent, style);
        connectionId = null;
        this.connection = connectionInfo;
    }

    public Connection2 getConnection()
    {
        return connection;
    }

    public void setConnectionListener(final Consumer<Connection2> connectionListener)
    {
        this.connectionListener = connectionListener;
    }

    public UUID getConnectionId()
    {
        // A live connection's id takes precedence over the remembered id.
        return connection != null ?
            connection.getId() : connectionId;
    }

    public void setConnection(final Connection2 connection)
    {
        /* - updates readonly flag if connection is locked
         * - invokes connection listener
         */
        this.connection = connection;
        if (connection != null) {
            // Read-only is set only when the connection is locked and the lock feature is enabled.
            // A null connection leaves the flag and the listener untouched.
            readOnly = connection.getOptions().isReadOnlyLocked() && AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK);
            if (connectionListener != null) {
                connectionListener.accept(connection);
            }
        }
        updateTabTitle();
    }

    protected void updateTabTitle()
    {
        final ContentTabItem tabItem = getTabItem();
        if (UiThread.isDisposed(tabItem)) {
            return; /* tab instance may be absent if tab has been disposed */
        }
        final StyledString title = tabItem.getStyledText();
        // Only a non-empty title with style ranges is applied again; plain titles keep their
        // tooltip.
        if (title != null && !title.isEmpty() && title.getStyleRanges().length > 0) {
            /* re-applies styled title and unsets tooltip */
            tabItem.setStyledText(title);
            tabItem.setToolTipText(null);
        }
    }

    /**
     * Applies the connection the content was built with (read-only state, listener, title); the
     * content must already sit in its tab item.
     */
    public void connect()
    {
        setConnection(connection);
    }

    /**
     * Makes a tab built afresh ready for use, then applies the connection it was built with.
     */
    @Override
    public void initialize()
    {
        super.initialize();
        if (!isDisposed()) {
            connect();
        }
    }

    /**
     * Applies the current connection again (read-only state, listener, title), after what the tab
     * works on changed.
     */
    protected void refreshConnection()
    {
        setConnection(connection);
    }

    /**
     * True when the content has a connection to work with; otherwise tells the user so.
     */
    protected boolean checkConnection()
    {
        if (connection != null) {
            return true;
        }
        MessageDialog.openInformation(getShell(), "Not connected",
            "The connection of this tab is not available. Connect to it and try again.");
        return false;
    }

    /**
     * Adds the connection (or, while it is not back yet, the id of the one the tab was saved with)
     * to the saved values of the registered controls.
     */
    @Override
    protected void saveBaseState(final AbstractQueryBuilder state)
    {
        super.saveBaseState(state);
        if (connection != null) {
            putConnectionInfo(state);
        } else if (connectionId != null) {
            state.put("connectionId", connectionId.toString());
        }
    }

    /**
     * Shows the content's title and color on its tab again, after what they are made of (the
     * collection name, for example) changed.
     */
    protected void refreshTabContent()
    {
        updateTabTitle();
        final ContentTabItem tabItem = getTabItem();
        if (!UiThread.isDisposed(tabItem)) {
            tabItem.refreshTabItem();
            tabItem.getParent().redraw();
        }
    }

    /**
     * Returns {@code true} if content requires connection, {@code false} otherwise.
     *
     * @return {@code true} if content requires connection
     */
    public boolean isConnectionRequired()
    {
        return true;
    }

    /**
     * Returns database name if content is bound to database.
     *
     * @return database name, or null if not specified
     */
    public String getDatabaseName()
    {
        return null;
    }

    /**
     * Returns collection name if content is bound to collection.
     *
     * @return collection name, or null if not specified
     */
    public String getCollectionName()
    {
        return null;
    }

    /**
     * Takes the id of the saved connection from the state being restored, so that the tab knows
     * which connection it waits for before the connection is back.
     */
    protected void initConnectionState()
    {
        final AbstractQueryBuilder state = ActionCallback.currentState();
        if (state != null && state.get("connectionId") != null) {
            connectionId = UUID.fromString(state.get("connectionId").toString());
        }
    }

    protected void setConnectionId(final UUID connectionId)
    {
        this.connectionId = connectionId;
    }

    protected boolean isReadOnly()
    {
        return readOnly;
    }

    protected void setReadOnly(final boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /**
     * Requires a connection, since a null connection throws here.
     */
    protected void putConnectionInfo(final AbstractQueryBuilder state)
    {
        final Connection2 info = getConnection();
        state.put("connectionId", info.getId().toString());
        state.put("serverVersion", info.getServerVersion().getVersionString());
    }

    /**
     * Runs connection restore routine asynchronously
     * and installs connection if it has been restored.
     *
     * @param state     a {@link AbstractQueryBuilder} instance
     * @param onSuccess a {@link java.util.function.Consumer} instance, that get executed if connection has been restored
     */
    protected void restoreConnection(final AbstractQueryBuilder state, final Consumer<Connection2> onSuccess)
    {
        // The success callback runs only if a connection was found immediately; pending
        // connections leave the content disabled.
        runAsync(() -> {
            final Connection2 connection = connectFromState(state);
            if (connection != null && onSuccess != null) {
                onSuccess.accept(connection);
            }
        });
    }

    /**
     * Runs input procedure to find connection specified in the state.
     *
     * @param state a {@link AbstractQueryBuilder} instance
     * @return a restored connection, or null if connection can't be restored immediately
     */
    protected Connection2 connectFromState(final AbstractQueryBuilder state)
    {
        final AppController controller = AppWindow.getInstance().getMongoDbApp();
        // Throws if the state has no valid connectionId string.
        connectionId = UUID.fromString((String)state.get("connectionId"));
        if (controller.isPendingId(connectionId)) {
            /* connection is still pending, disables tab content */
            disableContent();
            return null;
        }
        final Connection2 conn = controller.findConnection(connectionId);
        if (conn != null) {
            setConnection(conn);
            return conn;
        }
        // An unknown id is marked pending and the content disabled, so a later call for the same
        // id finds it pending.
        controller.addPendingId(connectionId);
        /* disables tab content */
        disableContent();
        return null;
    }

    /**
     * Without a connection the version comes from saved state: the version string that
     * putConnectionInfo stores, or a list of exactly three integers (major, minor, build). Any
     * other shape throws.
     */
    protected boolean supportsVersion(final ServerVersion p)
    {
        if (connection != null) {
            return connection.isVersionAtLeast(p);
        } else {
            AbstractQueryBuilder state = ActionCallback.currentState();
            if (state == null) {
                throw new IllegalStateException();
            }
            if (state.get("serverVersion") instanceof List) {
                @SuppressWarnings("unchecked") List<Integer> serverVersion = (List<Integer>)state.get("serverVersion");
                if (serverVersion == null || serverVersion.size() != 3) {
                    throw new IllegalStateException();
                }
                // creates server instance by major-minor-build json number sequence and checks the version instance
                return ServerVersion.of(
                    serverVersion.get(0),
                    serverVersion.get(1),
                    serverVersion.get(2)).isAtLeast(p);
            }
            if (state.get("serverVersion") instanceof String version) {
                return ServerVersion.parse(version, ServerVersion.of(0, 0)).isAtLeast(p);
            }
            throw new IllegalStateException();
        }
    }

    /**
     * Shows the tab's title again for the given name of the given kind.
     */
    protected void resetScope(final String text, final ScopeKind kind, final String logTextPrefix)
    {
        appendLog(text, kind, logTextPrefix);
    }

    public void logCollectionEvent(final String text)
    {
        appendLog(text, ScopeKind.COLLECTION, "");
    }

    public void appendLog(final String text, final ScopeKind kind, final String logTextPrefix)
    {
        final ContentTabItem tabItem = getTabItem();
        if (UiThread.isDisposed(tabItem)) {
            return;
        }

        // The text is built as the prefix, then the title, then the optional database prefix with
        // a dot, then the formatted text.
        final StyledString logText = new StyledString(logTextPrefix);
        logText.append(getTitle());
        /* includes the `.db` prefix when enabled in settings */
        if (AppSettings.getInstance().isShowDbInCollectionTabs()) {
            logText.append(Connection2.getDatabasePrefix(getConnection(), getDatabaseName()));
            logText.append(".");
        }
        logText.append(
            Connection2.formatTitle(
                getConnection(),
                getDatabaseName(), text, kind));
        tabItem.setStyledText(logText);
        updateTabTitle();
    }

    protected void showCollectionName()
    {
        logCollectionEvent(getCollectionName());
    }

    /**
     * Initializes tab title with the content
     */
    protected void initTitle()
    {
        /* initializes tab title if it is still blank */
        if (StringUtils.isBlank(getTabItem().getText())) {
            showCollectionName();
        }

        /* updates the title again when the show-db-in-collection-tabs option changes */
        final PropertiesSavedListener t = list -> {
            if (list.contains("showDbInCollectionTabs")) {
                showCollectionName();
            }
        };
        final AppSettings settings = AppSettings.getInstance();
        settings.addListener(t);
        // Removes the settings listener on dispose, so settings keep no reference to disposed
        // content.
        addDisposeListener(e -> settings.removeListener(t));
    }
}
