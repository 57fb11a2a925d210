package app.utils.connman;

import java.util.ArrayList;
import java.time.Instant;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.ConnectionString;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.FutureUtils;
import app.utils.NamedThread;
import t3.utils.connman.repository.ConnectionRepository;
import t3.utils.connman.store.ConnectionFileStore;
import t3.utils.shortcut.ActionId;
import t3.utils.connman.model.ServerDescription;
import t3.utils.connman.net.ConnectionPoolRegistry;

/**
 * Keeps the saved connections and opens and closes the live ones.
 */
public class ConnectionManager2 extends ConnectionFinderBase implements ConnectionRepository {

    /** The shortcuts that open one of the recent connections: quick connect 1 to 9. */
    public static final Set<ActionId> SUPPORTED_ACTIONS =
            Collections.unmodifiableSet(EnumSet.range(ActionId.QUICK_CONNECT_1, ActionId.QUICK_CONNECT_9));

    private static final ConnectionManager2 INSTANCE = new ConnectionManager2();

    private final List<Connection3> connections = new CopyOnWriteArrayList<>();
    private final Map<UUID, Instant> lastConnected = new ConcurrentHashMap<>();
    private final NewConnectionProvider<Connection3> provider =
            new NewConnectionProvider<>(Connection3::new, () -> connections);
    private final ExecutorService executor = Executors.newCachedThreadPool(NamedThread.newFactory("Connection manager"));
    /** The files the saved connections are written to and read back from at start. */
    private final ConnectionFileStore store = new ConnectionFileStore();
    private volatile ConnectionManagerView view;

    public static ConnectionManager2 getInstance() {
        return INSTANCE;
    }

    // ---- saved connections

    public List<Connection3> getConnections() {
        return connections;
    }

    @Override
    protected List<? extends ConnectionConfig> listSaved() {
        return getConnections();
    }

    /** Makes the settings of new connections: defaults, placement in a shared folder, a free name. */
    public NewConnectionProvider<Connection3> getProvider() {
        return provider;
    }

    /** Saves a connection, replacing the one with the same id; true once it is saved. */
    public boolean addConnection(final Connection3 connection) {
        connections.removeIf(c -> c.getId().equals(connection.getId()));
        if (!connection.isTransient()) {
            store.save(connection);
        }
        return connections.add(connection);
    }

    public Connection3 findById(final UUID id) {
        return connections.stream().filter(c -> c.getId().equals(id)).findFirst().orElse(null);
    }

    public Connection3 findConnection(final UUID id) {
        return findById(id);
    }

    public Connection3 findConnectionInfo(final UUID id) {
        return findById(id);
    }

    public Connection3 getConnection(final UUID id) {
        return findById(id);
    }

    public Connection3 get(final UUID id) {
        return findById(id);
    }

    public boolean hasConnection(final UUID id) {
        return findById(id) != null;
    }

    /** The saved connections as the connection tree lists them. */
    public t3.utils.connman.tree.SavedConnectionLookup getSavedConnectionLookup() {
        return new t3.utils.connman.tree.SavedConnectionLookup(this);
    }

    /** The Connection Manager's view while its dialog is open, else null. */
    public ConnectionManagerView getView() {
        return view;
    }

    void setView(final ConnectionManagerView view) {
        this.view = view;
    }

    /** Finds the saved connections that nodes of the connection tree stand for. */
    public t3.utils.connman.tree.SavedConnectionLookup getResolver() {
        return getSavedConnectionLookup();
    }

    /**
     * Connections from text holding one connection string a line ("mongodb://..." or
     * "mongodb+srv://..."); other lines are skipped. Each connection comes with the string it was
     * read from.
     */
    public List<Pair<Connection3, String>> parseConnections(final String text) {
        final List<Pair<Connection3, String>> result = new ArrayList<>();
        for (String line : text.split("\\R")) {
            final String uri = line.trim();
            if (!uri.startsWith("mongodb://") && !uri.startsWith("mongodb+srv://")) {
                continue;
            }
            try {
                result.add(new Pair<>(fromConnectionString(Connection3.parseConnectionString(uri)), uri));
            } catch (IllegalArgumentException e) {
                Logger.warn(e, "Skipping connection string {0}", uri);
            }
        }
        return result;
    }

    private static Connection3 fromConnectionString(final ConnectionString cs) {
        final Connection3 c = new Connection3();
        c.setName(String.join(",", cs.getHosts()));
        c.uriScheme = cs.isSrvProtocol() ? UriScheme.SRV : UriScheme.STANDARD;
        c.getHosts().clear();
        for (String host : cs.getHosts()) {
            c.getHosts().add(new ServerDescription(host));
        }
        c.keepFirstServer();
        if (cs.isSrvProtocol()) {
            c.setClusterType(ClusterType.DNS_SEEDLIST);
        } else if (cs.getRequiredReplicaSetName() != null) {
            c.setClusterType(ClusterType.REPLICA_SET);
            c.setReplicaSetName(cs.getRequiredReplicaSetName());
        } else if (cs.getHosts().size() > 1) {
            c.setClusterType(ClusterType.SHARDED_CLUSTER);
        }
        if (cs.getCredential() != null) {
            c.setUsername(cs.getCredential().getUserName());
            c.setAuthSource(cs.getCredential().getSource());
            if (cs.getCredential().getPassword() != null) {
                c.setPassword(cs.getCredential().getPassword(), false);
            }
            final String mechanism = cs.getCredential().getMechanism();
            c.setAuthMechanism(mechanism == null ? AuthMechanism.SHA256 : AuthMechanism.fromAuthString(mechanism));
        }
        c.setSslEnabled(Boolean.TRUE.equals(cs.getSslEnabled()));
        if (cs.getReadPreference() != null) {
            c.setReadPreference(ReadPreference.fromString(cs.getReadPreference().getName()));
        }
        return c;
    }

    // ---- live connections

    /**
     * Opens a connection for the settings.
     *
     * @throws ConnectionException with the driver's error when the server cannot be reached or
     *         refuses the login
     */
    public Connection2 connect(final Connection3 info) throws ConnectionException {
        final ErrorCollector errors = new ErrorCollector();
        final Connection2 connection = ConnectionPoolRegistry.getInstance().open(info, errors);
        if (!errors.isOk() || connection == null) {
            final Throwable error = errors.getError();
            throw new ConnectionException(error, "Failed to connect to " + info.getDisplayName()
                    + (error == null ? "" : ": " + error.getMessage()));
        }
        lastConnected.put(info.getId(), Instant.now());
        return connection;
    }

    /** Connects in the background; a failure is logged to the logger and the future yields null. */
    public Future<Connection2> submit(final Connection3 info, final ConnectionMode mode, final StatusLogger logger) {
        return executor.submit(() -> {
            try {
                final Connection2 connection = connect(info);
                logger.log("Connected to " + info.getDisplayName() + " (" + mode + ")", false, null, false);
                return connection;
            } catch (ConnectionException e) {
                logger.log(e.getMessage(), true, e, true);
                return null;
            }
        });
    }

    /** When a connection with this id was last opened in this session; null if not yet. */
    public Instant getLastConnected(final UUID id) {
        return lastConnected.get(id);
    }

    public boolean isConnected(final UUID id) {
        return ConnectionPoolRegistry.getInstance().isOpen(id);
    }

    /**
     * The open connection with this id; when none is open and connect is set, the saved one is
     * opened. Null when there is none or it cannot be opened.
     */
    public Connection2 findConnection(final UUID id, final boolean connect) {
        final Connection2 connection = getConnector().find(id);
        final Connection3 info = findById(id);
        if (connection != null || !connect || info == null) {
            return connection;
        }
        try {
            return connect(info);
        } catch (ConnectionException e) {
            Logger.warn(e, "Could not open connection {0}", id);
            return null;
        }
    }

    /** Closes the connection and forgets it. */
    public void closeConnection(final Connection2 connection) {
        ConnectionPoolRegistry.getInstance().close(connection);
    }

    /** What opens the driver clients of connections. */
    public ConnectionPoolRegistry getConnector() {
        return ConnectionPoolRegistry.getInstance();
    }

    public List<Connection3> getConnectionInfos() {
        return connections;
    }

    /**
     * The settings to open a connection with; the saved connection itself, as its credentials
     * are stored with it.
     */
    public Connection3 prepareConnection(final Connection3 node, final Shell shell) {
        return node;
    }

    /**
     * Checks that the connection's server accepts its login by opening and closing a connection.
     *
     * @return the settings when the login works, null when it does not
     */
    public Connection3 authenticate(final Connection3 node, final Shell shell, final boolean showProgress) {
        try {
            closeConnection(connect(prepareConnection(node, shell)));
            return node;
        } catch (ConnectionException e) {
            Logger.warn(e, "Authentication failed for {0}", node.getDisplayName());
            return null;
        }
    }

    /**
     * Makes sure the connection's login works before a job uses it (see {@link #authenticate}).
     *
     * @return the settings to connect with, null when the server cannot be reached or refuses
     */
    public Connection3 connect(final Connection3 node, final Shell shell, final boolean interactive) {
        return authenticate(node, shell, interactive);
    }

    /** A user is done with the connection; it is closed. */
    public void release(final Connection2 connection) {
        closeConnection(connection);
    }

    // ---- repository, requests and the connect dialog

    @Override
    public void saveConnections(final List<Connection3> saved) {
        saved.forEach(this::addConnection);
    }

    /** The saved connections, as a repository for the credential manager. */
    public ConnectionRepository getConnectionInfoRepository() {
        return this;
    }

    /**
     * Reads the saved connections again from their files (the start does this), the SQL ones too;
     * connections of this session only stay, and the open-times of connections that are no longer
     * saved go.
     */
    public void reloadConnections() {
        SqlConnectionManager.getInstance().reloadConnections();
        final List<Connection3> saved = store.load();
        connections.removeIf(c -> !c.isTransient());
        connections.addAll(saved);
        lastConnected.keySet().removeIf(id -> findById(id) == null);
        Logger.debug("{0} saved connections", connections.size());
    }

    /** The saved connections opened in this session, the most recent first. */
    public List<Connection3> getRecentConnections() {
        return connections.stream().filter(c -> lastConnected.containsKey(c.getId()))
                .sorted(Comparator.comparing((Connection3 c) -> lastConnected.get(c.getId())).reversed())
                .collect(Collectors.toList());
    }

    /** The saved connections that the quick connect shortcut opens. */
    public List<Connection3> getConnectionsFor(final ActionId actionId) {
        if (!SUPPORTED_ACTIONS.contains(actionId)) {
            return Collections.emptyList();
        }
        return connections.stream().filter(c -> actionId == c.getShortcutAction()).collect(Collectors.toList());
    }

    public ConnectionRequest createRequest(final Shell shell) {
        return new ConnectionRequest(shell);
    }

    /** Opens the connection in the background, to the given server of it when one is given. */
    public ListenableFuture<Connection2> connectWithRequest(final Connection3 info, final ConnectionMode mode,
            final ConnectionRequest request, final ConnectionConfig server) {
        return FutureUtils.submit(() -> open(info, null, server), "Connect " + mode);
    }

    /** Opens the connection in the background; failures also go to the logger when one is given. */
    public ListenableFuture<Connection2> connect(final Connection3 info, final ConnectionMode mode, final StatusLogger logger) {
        return FutureUtils.submit(() -> open(info, logger, null), "Connect " + mode);
    }

    /** Opens the saved connection with this id in the background; null when there is none. */
    public ListenableFuture<Connection2> connectById(final UUID id, final Shell shell, final ConnectionMode mode) {
        final Connection3 info = findById(id);
        if (info == null) {
            Logger.warn("No saved connection with id {0}", id);
            return null;
        }
        return connectWithRequest(info, mode, createRequest(shell), null);
    }

    /**
     * Opens the saved connection with this id again in the background; the callback gets the saved
     * connection and the open one (null when there is none or it cannot be opened).
     */
    public void reconnect(final UUID id, final Shell shell, final BiConsumer<Connection3, Connection2> callback) {
        final ListenableFuture<Connection2> future = id == null ? null : connectById(id, shell, ConnectionMode.CONNECT);
        if (future == null) {
            callback.accept(null, null);
            return;
        }
        FutureUtils.addCallback(future, connection -> callback.accept(findById(id), connection), e -> {
            Logger.warn(e, "Could not reconnect");
            callback.accept(findById(id), null);
        });
    }

    private Connection2 open(final Connection3 info, final StatusLogger logger, final ConnectionConfig server)
            throws ConnectionException {
        final Connection2 connection = getConnector().openConnection(info, logger, server);
        lastConnected.put(info.getId(), Instant.now());
        // every way of opening a connection counts once for Quickstart's "Establish a connection"
        // (its tab refreshes on the UI thread)
        final String version = connection.getServerVersion().toString();
        t3.utils.swt.UiThread.asyncExec(() -> t3.utils.telemetry.TelemetryLogger.INSTANCE.logConnectedVersion(version));
        return connection;
    }

    /**
     * Asks for a connection in the Connection Manager (or takes the given one) and opens it. A
     * connection that is open already comes back as it is unless several may be open at once.
     *
     * @return the open connection, or null when the user cancels or it cannot be opened
     */
    public Connection2 showConnectDialog(final Shell shell, final Function<UUID, Connection2> openConnections,
            final boolean showLaunchOption, final Connection3 prefilled, final boolean allowMultiple) {
        Connection3 info = prefilled;
        if (info == null) {
            final ConnectionManagerDialog dialog = new ConnectionManagerDialog(shell, this);
            if (dialog.open() != Window.OK) {
                return null;
            }
            info = dialog.getResult();
            t3.utils.telemetry.TelemetryLogger.INSTANCE.logOpenedConnectionFromConnectionManagerList();
        }
        final Connection2 open = openConnections.apply(info.getId());
        if (open != null && !allowMultiple) {
            return open;
        }
        // an SSH tunnel whose password isn't stored asks for it first
        info = t3.utils.gui.dialogs.ProfileDialog.askMissingSshCredentials(shell, info);
        if (info == null) {
            return null;
        }
        try {
            return open(info, null, null);
        } catch (ConnectionException e) {
            MessageDialog.openError(shell, "Connection failed", e.getMessage());
            return null;
        }
    }

    /**
     * Asks how a new connection is given ({@link NewConnectionDialog}: a connection string or
     * manual settings), then opens the {@link ConnectionEditorDialog} with it.
     *
     * @return the new connection, not yet saved; null when the user cancels or the string is
     *         not valid
     */
    public Connection3 promptNewConnection() {
        final Shell shell = org.eclipse.swt.widgets.Display.getDefault().getActiveShell();
        final NewConnectionDialog chooser = new NewConnectionDialog(shell);
        if (chooser.open() != Window.OK) {
            return null;
        }
        Connection3 connection = null;
        if (chooser.getConnectionUri() != null) {
            final List<Pair<Connection3, String>> parsed = parseConnections(chooser.getConnectionUri());
            if (parsed.isEmpty()) {
                MessageDialog.openError(shell, "New Connection", "Not a valid connection string.");
                return null;
            }
            connection = parsed.get(0).getKey();
        }
        final ConnectionEditorDialog editor = new ConnectionEditorDialog(shell, connection, this);
        editor.setDialogTitle("New Connection");
        return editor.open() == Window.OK ? editor.getConnection() : null;
    }

    /**
     * Opens the {@link ConnectionEditorDialog} on the connection.
     *
     * @return the edited connection, with the id of the given one and not yet saved; null when
     *         the user cancels
     */
    public Connection3 editConnection(final Connection3 connection) {
        final Shell shell = org.eclipse.swt.widgets.Display.getDefault().getActiveShell();
        final ConnectionEditorDialog editor = new ConnectionEditorDialog(shell, connection, this);
        return editor.open() == Window.OK ? editor.getConnection() : null;
    }

    /** Settings of a new connection: the defaults and a name no saved connection has. */
    public Connection3 getDefaultConfig() {
        return getProvider().getDefaultItem();
    }

    /**
     * Edits the saved connection with this id in the connection editor, or, when none is saved
     * under it, a new one made from the defaults; saves it on OK.
     */
    public void editConnection(final UUID id, final Connection3 defaults) {
        final Connection3 saved = findById(id);
        final Connection3 edited = editConnection(saved != null ? saved : defaults);
        if (edited != null) {
            addConnection(edited);
        }
    }

    /** Asks for a new name of the connection, offering the suggested one, and saves it. */
    public void renameConnection(final Connection3 connection, final String suggestedName) {
        final org.eclipse.jface.dialogs.InputDialog dialog = new org.eclipse.jface.dialogs.InputDialog(
                app.eldanex.gui.AppWindow.getShell(), "Rename Connection", "New name:",
                com.google.common.base.Strings.isNullOrEmpty(connection.getName()) ? suggestedName : connection.getName(),
                s -> s.trim().isEmpty() ? "The name must not be empty" : null);
        if (dialog.open() == Window.OK) {
            connection.setName(dialog.getValue().trim());
            addConnection(connection);
        }
    }

    /** After the user confirms, removes the saved connections and disconnects their open connections. */
    public void deleteConnections(final List<Connection3> toDelete, final Shell shell) {
        final String what = toDelete.size() == 1 ? "the connection '" + toDelete.get(0).getDisplayName() + "'"
                : toDelete.size() + " connections";
        if (toDelete.isEmpty() || !MessageDialog.openConfirm(shell, "Delete Connection", "Delete " + what + "?")) {
            return;
        }
        for (Connection3 c : toDelete) {
            connections.removeIf(saved -> saved.getId().equals(c.getId()));
            store.delete(c.getId());
            lastConnected.remove(c.getId());
            // As Disconnect: its tabs close and the navigator no longer lists it.
            app.eldanex.gui.AppWindow.getInstance().getMongoDbApp().disconnect(c.getId());
            final Connection2 open = getConnector().find(c.getId());
            if (open != null) {
                closeConnection(open);
            }
        }
        // My Resources, where Delete is chosen, no longer lists them either
        if (app.eldanex.gui.AppWindow.getInstance().getResourcesPanel() != null) {
            app.eldanex.gui.AppWindow.getInstance().getResourcesPanel().refresh();
        }
    }

    /** The saved connections (this manager keeps them). */
    public ConnectionManager2 getConnectionStore() {
        return this;
    }

    public ConnectionManager2 getStore() {
        return this;
    }

    /** Where the saved connections are written. */
    public ConnectionRepository getRepository() {
        return this;
    }

    // ---- refresh

    /**
     * Hands the connection to the callback in the background, as the old and the refreshed one: an
     * open connection is handed on as it is, a closed one is opened again. A failure is logged.
     */
    public void refreshConnection(final Connection2 connection, final StatusLogger logger,
            final BiConsumer<Connection2, Connection2> refreshed) {
        refreshConnectionThen(connection, logger, refreshed, () -> { });
    }

    /** As {@link #refreshConnection}, then runs next, whether the refresh worked or not. */
    public void refreshConnectionThen(final Connection2 connection, final StatusLogger logger,
            final BiConsumer<Connection2, Connection2> refreshed, final Runnable next) {
        executor.submit(() -> {
            try {
                // An open connection is kept: the tabs opened on it go on using its client (the
                // callback closes the old one only when it gets another client).
                final Connection2 fresh = connection.isConnected() ? connection
                        : open(connection.getConnectionInfo(), logger, null);
                refreshed.accept(connection, fresh);
            } catch (ConnectionException e) {
                Logger.warn(e, "Could not refresh {0}", connection.getDisplayName());
            } finally {
                next.run();
            }
        });
    }
}
