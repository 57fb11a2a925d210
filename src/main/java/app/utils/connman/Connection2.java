package app.utils.connman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.mongodb.ServerAddress;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.connection.ClusterConnectionMode;
import com.mongodb.connection.ClusterType;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.google.common.base.Strings;

import t3.utils.access.Privilege;
import t3.utils.access.PrivilegeEntry;
import t3.utils.access.Resource;
import t3.utils.connman.version.ServerVersion;
import t3.utils.codec.DocumentConverter;
import t3.utils.mongoquery.FindQuery;
import app.utils.QueryResult;
import app.utils.document.Document2;
import t3.utils.users.model.ActionType;

/**
 * An open connection to a MongoDB deployment: the settings it was opened with and the driver's
 * client. One built from settings alone is not connected.
 */
public class Connection2 {

    private final Connection3 info;
    private final MongoClient client;
    private volatile boolean closed;
    private volatile ServerVersion serverVersion;
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    /** Not connected: only the settings. */
    public Connection2(final Connection3 info) {
        this(info, null);
    }

    public Connection2(final Connection3 info, final MongoClient client) {
        this.info = info;
        this.client = client;
    }

    // ---- labels shared by the tabs

    /** "database (connection)". */
    public static String databaseLabel(final Connection2 connection, final String database) {
        return ConnectionConfig.formatDatabaseName(connection == null ? null : connection.info, database);
    }

    /** "database.collection (connection)". */
    public static String collectionLabel(final Connection2 connection, final String database, final String collection) {
        return ConnectionConfig.formatCollectionName(connection == null ? null : connection.info, database, collection);
    }

    public static String databaseTitle(final Connection2 connection, final String database) {
        return databaseLabel(connection, database);
    }

    /** The collection's name alone: {@link app.utils.TabTitles} adds the database and connection after it. */
    public static String collectionTitle(final Connection2 connection, final String database, final String collection) {
        return collection;
    }

    public static String formatDatabase(final Connection2 connection, final String database) {
        return databaseLabel(connection, database);
    }

    public static String formatCollection(final Connection2 connection, final String database, final String collection) {
        return collectionLabel(connection, database, collection);
    }

    /** "database (connection)", the connection's name styled as a qualifier. */
    public static org.eclipse.jface.viewers.StyledString formatDatabaseTitle(final Connection2 connection, final String database) {
        return ConnectionConfig.databaseLabel(connection == null ? null : connection.info, database);
    }

    public static String formatCollectionTitle(final Connection2 connection, final String database, final String collection) {
        return collectionLabel(connection, database, collection);
    }

    /** The name of a collection, view or GridFS bucket as a tab's title shows it after its database. */
    public static String formatTitle(final Connection2 connection, final String database, final String name,
            final app.eldanex.gui.ScopeKind kind) {
        return name == null ? "" : name;
    }

    public static String getDatabaseLabel(final Connection2 connection, final String database) {
        return databaseLabel(connection, database);
    }

    public static String ofDatabase(final Connection2 connection, final String database) {
        return databaseLabel(connection, database);
    }

    public static org.eclipse.jface.viewers.StyledString styledName(final Connection2 connection, final String database, final String collection) {
        return new org.eclipse.jface.viewers.StyledString(collectionLabel(connection, database, collection));
    }

    /** "database.collection (connection)", naming a comparison's side. */
    public static String describe(final Connection2 connection, final String database, final String collection) {
        return collectionLabel(connection, database, collection);
    }

    /** "connection/database", the path of a database in navigation. */
    public static String databasePath(final Connection2 connection, final String database) {
        return (connection == null ? "" : connection.getName()) + "/" + database;
    }

    /** The collection's name alone: a tab's title gives its {@link #databasePath} after it. */
    public static String collectionPath(final Connection2 connection, final String database, final String collection) {
        return collection;
    }

    /** "connection: database" as a log or title prefix. */
    public static String getDatabasePrefix(final Connection2 connection, final String database) {
        return (connection == null ? "" : connection.getName() + ": ") + database;
    }

    /** Collections named system.* and the databases admin, local and config hold server data. */
    public static boolean isSystemCollection(final String database, final String collection) {
        return collection != null && collection.startsWith("system.");
    }

    /** The GridFS bucket whose files collection this is ("fs" for "fs.files"), else null. */
    public static String getBucketName(final String collection) {
        return collection != null && collection.endsWith(".files") && collection.length() > ".files".length()
                ? collection.substring(0, collection.length() - ".files".length()) : null;
    }

    public static String namespace(final String database, final String collection) {
        return database + "." + collection;
    }

    /** "database.collection", the namespace of a collection on the (shell's) connection. */
    public static String getNamespace(final Object connection, final String database, final String collection) {
        return namespace(database, collection);
    }

    /** Key of a collection in per-collection caches: its namespace. */
    public static String collectionKey(final String database, final String collection) {
        return namespace(database, collection);
    }

    // ---- identity

    public Connection3 getConnectionInfo() {
        return info;
    }

    public Connection3 getConnection() {
        return info;
    }

    public Connection3 getConfig() {
        return info;
    }

    public Connection3 getOptions() {
        return info;
    }

    public Connection3 getSettings() {
        return info;
    }

    public Connection3 getServerInfo() {
        return info;
    }

    public Connection3 getProfile() {
        return info;
    }

    public Connection3 getQueryOptions() {
        return info;
    }

    /** The settings that results of this connection are rendered with. */
    public Connection3 getRenderSettings() {
        return info;
    }

    /** The settings of the server this connection is open to. */
    public Connection3 getServer() {
        return info;
    }

    public UUID getId() {
        return info.getId();
    }

    public UUID getServerId() {
        return info.getId();
    }

    public UUID getConnectionId() {
        return info.getId();
    }

    public UUID getUid() {
        return info.getId();
    }

    public String getKey() {
        return info.getId().toString();
    }

    public String getName() {
        return info.getName();
    }

    public String getDisplayName() {
        return info.getDisplayName();
    }

    /** Whether the connection is locked to reading, as its saved settings say. */
    public boolean isReadOnly() {
        return info.isReadOnly();
    }

    // ---- the client

    public MongoClient getClient() {
        return client;
    }

    /** Statistics queries on this connection's client. */
    public t3.utils.pylo.stats.DatabaseHelper getDatabaseHelper() {
        return new t3.utils.pylo.stats.DatabaseHelper(client);
    }

    public boolean isConnected() {
        return client != null && !closed;
    }

    public MongoDatabase getDatabase(final String name) {
        if (client == null) {
            throw new IllegalStateException("Not connected: " + getDisplayName());
        }
        return client.getDatabase(name);
    }

    /**
     * The databases to show: all that the server lists, or the connection's visible databases
     * when it shows only those.
     */
    public List<String> getDatabaseNames() {
        if (!info.isShowAllDatabases() && info.getVisibleDatabases().length > 0) {
            return new ArrayList<>(Arrays.asList(info.getVisibleDatabases()));
        }
        final List<String> names = client.listDatabaseNames().into(new ArrayList<>());
        if (!info.isShowAuthDatabase()) {
            names.remove(info.getAuthSource());
        }
        return names;
    }

    /** The collection names of the database, sorted; system collections and views when asked. */
    public List<String> getCollectionNames(final String database, final boolean includeSystem, final boolean includeViews) {
        final List<String> names = new ArrayList<>();
        for (Document d : getDatabase(database).listCollections()) {
            final String name = d.getString("name");
            if ((includeSystem || !isSystemCollection(database, name)) && (includeViews || !"view".equals(d.getString("type")))) {
                names.add(name);
            }
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /** All collection names of the database (views too), system collections when asked. */
    public List<String> listCollectionNames(final String database, final boolean includeSystem) {
        return getCollectionNames(database, includeSystem, true);
    }

    /** Lists the collection names of the database in the background (see listCollectionNames). */
    public CompletableFuture<List<String>> loadCollection(final String database, final boolean includeSystem) {
        return CompletableFuture.supplyAsync(() -> listCollectionNames(database, includeSystem));
    }

    /** Whether the other one is a connection to the same saved connection. */
    public boolean isSameAs(final Connection2 other) {
        return other != null && getId().equals(other.getId());
    }

    /** The colors of the connection's nodes in the navigator. */
    public ConnectionColors getColorSettings() {
        return new ConnectionColors(this);
    }

    public ConnectionColors getColors() {
        return getColorSettings();
    }

    public ConnectionColors getColorScheme() {
        return getColorSettings();
    }

    /**
     * Whether the collection is of a kind that Collection History does not record (a view or a
     * time series); empty when the server does not list it or cannot be asked.
     */
    public Optional<Boolean> getOption(final String database, final String collection) {
        try {
            final Document info = getDatabase(database).listCollections().filter(new Document("name", collection)).first();
            return info == null ? Optional.empty() : Optional.of(!"collection".equals(info.getString("type")));
        } catch (RuntimeException e) {
            Logger.debug(e, "Could not read the type of {}.{}", database, collection);
            return Optional.empty();
        }
    }

    /**
     * Whether the collection is a view or a time series (see {@link #getOption}); null when that
     * cannot be told.
     */
    public Boolean resolveConnectionFlag(final String database, final String collection) {
        return getOption(database, collection).orElse(null);
    }

    /**
     * The index names of the collection in server order; a filtered list leaves out hidden
     * indexes.
     */
    public List<String> listIndexNames(final String database, final String collection, final boolean filtered) {
        final List<String> names = new ArrayList<>();
        for (Document index : getDatabase(database).getCollection(collection).listIndexes()) {
            if (!filtered || !Boolean.TRUE.equals(index.getBoolean("hidden"))) {
                names.add(index.getString("name"));
            }
        }
        return names;
    }

    /** The index names of a collection in the database of the given tree node. */
    public List<String> listIndexNames(final app.utils.indextree.DatabaseNode database, final String collection,
            final boolean filtered) {
        return listIndexNames(database.getName(), collection, filtered);
    }

    /** Lists the database's collections in the background and reports the outcome (null on success). */
    public void refreshDatabase(final String database, final Consumer<Throwable> done) {
        CompletableFuture.runAsync(() -> getCollectionNames(database, true, true))
                .whenComplete((ignored, error) -> done.accept(error));
    }

    /** Runs the callback (with the error, or null) once the database's collections could be listed. */
    public void whenDatabaseReady(final String database, final Consumer<Throwable> done) {
        refreshDatabase(database, done);
    }

    /**
     * Called before the connection tree is refreshed. A connection keeps no lists of databases or
     * collections between calls, so there is nothing cached to drop.
     */
    public static void prepareRefresh() {
        Logger.debug("Refreshing connections");
    }

    /**
     * Reads the collection's indexes again in the background, as a changed collection is shown
     * anew, and reports the outcome (null on success).
     */
    public void refreshCollection(final String database, final String collection, final String key,
            final Consumer<Throwable> done) {
        CompletableFuture.runAsync(() -> listIndexNames(database, collection, false))
                .whenComplete((ignored, error) -> done.accept(error));
    }

    /** The collection changed (an index was dropped): it is read again, as in refreshCollection. */
    public void invalidateCollection(final String database, final String collection, final String key,
            final Consumer<Throwable> done) {
        refreshCollection(database, collection, key, done);
    }

    public void createCollection(final CreateCollectionOptions options, final String database, final String collection) {
        // An export writes into the collection when it exists already.
        for (String name : getDatabase(database).listCollectionNames()) {
            if (name.equals(collection)) {
                return;
            }
        }
        getDatabase(database).createCollection(collection, options);
    }

    // ---- the server

    /** The server's version from buildInfo, read once. */
    public ServerVersion getServerVersion() {
        if (serverVersion == null) {
            final Document buildInfo = getDatabase("admin").runCommand(new Document("buildInfo", 1));
            serverVersion = ServerVersion.parse(buildInfo.getString("version"), ServerVersion.of(0, 0));
            info.setVersion(buildInfo.getString("version"));
        }
        return serverVersion;
    }

    /** The version whose features apply: the server's, or 0.0 while not connected. */
    public ServerVersion getEffectiveVersion() {
        return isConnected() ? getServerVersion() : ServerVersion.of(0, 0);
    }

    public boolean isVersionAtLeast(final ServerVersion version) {
        return getServerVersion().isAtLeast(version);
    }

    public boolean isAtLeast(final ServerVersion version) {
        return isVersionAtLeast(version);
    }

    public boolean isServerVersionAtLeast(final ServerVersion version) {
        return isVersionAtLeast(version);
    }

    public boolean supports(final ServerVersion version) {
        return isVersionAtLeast(version);
    }

    /** MongoDB 3.6 or later. */
    public boolean hasSupportedVersion() {
        return isVersionAtLeast(ServerVersion.of(3, 6));
    }

    public boolean isReplicaSet() {
        return client != null && client.getClusterDescription().getType() == ClusterType.REPLICA_SET;
    }

    public boolean isShardedCluster() {
        return client != null && client.getClusterDescription().getType() == ClusterType.SHARDED;
    }

    public boolean isDirectConnection() {
        return client != null && client.getClusterDescription().getConnectionMode() == ClusterConnectionMode.SINGLE;
    }

    public List<ServerAddress> getServerAddresses() {
        if (client == null) {
            return new ArrayList<>();
        }
        return client.getClusterDescription().getServerDescriptions().stream()
                .map(d -> (ServerAddress) t3.utils.connman.replica.ReplicaMember.of(d)).collect(Collectors.toList());
    }

    /** Whether the user may read the collection (find); TRUE without access control, null if unknown. */
    public Boolean canRead(final String database, final String collection) {
        return hasAction(database, collection, "find");
    }

    /** Whether the user may write the collection (insert); TRUE without access control, null if unknown. */
    public Boolean canWrite(final String database, final String collection) {
        return hasAction(database, collection, "insert");
    }

    private Boolean hasAction(final String database, final String collection, final String action) {
        try {
            final Document status = getDatabase("admin").runCommand(new Document("connectionStatus", 1).append("showPrivileges", true));
            final Document authInfo = status.get("authInfo", Document.class);
            final List<Document> users = authInfo.getList("authenticatedUsers", Document.class);
            if (users == null || users.isEmpty()) {
                return Boolean.TRUE;
            }
            for (Document privilege : authInfo.getList("authenticatedUserPrivileges", Document.class, new ArrayList<>())) {
                final Document resource = privilege.get("resource", Document.class);
                final String db = resource.getString("db");
                final String coll = resource.getString("collection");
                final boolean dbMatches = db != null && (db.isEmpty() || db.equals(database));
                final boolean collMatches = coll != null && (coll.isEmpty() || coll.equals(collection));
                if ((dbMatches && collMatches || Boolean.TRUE.equals(resource.getBoolean("anyResource")))
                        && privilege.getList("actions", String.class, new ArrayList<>()).contains(action)) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        } catch (RuntimeException e) {
            Logger.debug(e, "Could not read the privileges");
            return null;
        }
    }

    /**
     * The privileges of the logged-in user, as one entry holding them all; null when the server
     * runs without access control or they cannot be read (then everything is allowed).
     */
    public UserPrivileges getUserPrivileges() {
        try {
            final Document status = getDatabase("admin").runCommand(new Document("connectionStatus", 1).append("showPrivileges", true));
            final Document authInfo = status.get("authInfo", Document.class);
            final List<Document> users = authInfo.getList("authenticatedUsers", Document.class);
            if (users == null || users.isEmpty()) {
                return null;
            }
            final PrivilegeEntry entry = new PrivilegeEntry(users.get(0).getString("user"), users.get(0).getString("db"));
            for (Document p : authInfo.getList("authenticatedUserPrivileges", Document.class, new ArrayList<>())) {
                final Document r = p.get("resource", Document.class);
                final Resource resource = Boolean.TRUE.equals(r.getBoolean("anyResource")) ? Resource.ofAnyResource()
                        : Boolean.TRUE.equals(r.getBoolean("cluster")) ? Resource.ofCluster()
                        : Resource.ofNamespace(Strings.nullToEmpty(r.getString("db")), Strings.nullToEmpty(r.getString("collection")));
                final Privilege privilege = new Privilege(resource);
                for (String action : p.getList("actions", String.class, new ArrayList<>())) {
                    privilege.getItems().add(new ActionType(action));
                }
                entry.getPermissions().add(privilege);
            }
            return new UserPrivileges(List.of(entry));
        } catch (RuntimeException e) {
            Logger.debug(e, "Could not read the privileges");
            return null;
        }
    }

    /** The privilege entries of a user (see {@link #getUserPrivileges()}). */
    public static final class UserPrivileges {

        private final List<PrivilegeEntry> entries;

        UserPrivileges(final List<PrivilegeEntry> entries) {
            this.entries = entries;
        }

        public List<PrivilegeEntry> getEntries() {
            return entries;
        }
    }

    /**
     * Reads the collection's stats again in the background (after its indexes changed); a failure
     * goes to onError.
     */
    public void refreshStats(final String database, final String collection, final boolean systemCollection,
            final Consumer<Throwable> onError) {
        CompletableFuture.runAsync(() -> getDatabaseHelper().getCollectionStats(database, collection, 0))
                .whenComplete((ignored, error) -> {
                    if (error != null) {
                        onError.accept(error);
                    }
                });
    }

    /** Runs the server's status, build info and statistics commands in the background. */
    public ServerCommands getServerCommands() {
        return new ServerCommands(this);
    }

    public ServerCommands getServerService() {
        return getServerCommands();
    }

    public ServerCommands getStatsService() {
        return getServerCommands();
    }

    public ServerCommands getStatsLoader() {
        return getServerCommands();
    }

    /**
     * Runs a server command off the UI thread; the result goes to one callback and a failure to
     * the other (both on the background thread).
     */
    public static final class ServerCommands {

        private final Connection2 connection;

        ServerCommands(final Connection2 connection) {
            this.connection = connection;
        }

        /** serverStatus, as a result of one document. */
        public void readServerStatus(final Connection2 conn, final Consumer<QueryResult> onResult, final Consumer<Throwable> onError) {
            run(() -> adminResult(conn, "serverStatus", "{server status}"), onResult, onError);
        }

        /** buildInfo, as a result of one document. */
        public void readServerBuildInfo(final Connection2 conn, final Consumer<QueryResult> onResult, final Consumer<Throwable> onError) {
            run(() -> adminResult(conn, "buildInfo", "{build info}"), onResult, onError);
        }

        /** dbStats of the database. */
        public void readDatabaseStats(final String database, final Consumer<Document2> onData, final Consumer<Throwable> onError) {
            loadDatabaseStats(connection, database, onData, onError);
        }

        /** collStats of the collection. */
        public void readCollectionStats(final String database, final String collection, final Consumer<Document2> onData,
                final Consumer<Throwable> onError) {
            loadCollectionStats(connection, database, collection, onData, onError);
        }

        public void loadDatabaseStats(final Connection2 conn, final String database, final Consumer<Document2> onData,
                final Consumer<Throwable> onError) {
            run(() -> DocumentConverter.toStrictObject(conn.getDatabase(database).runCommand(new Document("dbStats", 1))),
                    onData, onError);
        }

        public void loadCollectionStats(final Connection2 conn, final String database, final String collection,
                final Consumer<Document2> onData, final Consumer<Throwable> onError) {
            run(() -> DocumentConverter.toStrictObject(conn.getDatabase(database).runCommand(new Document("collStats", collection))),
                    onData, onError);
        }

        /**
         * collStats of every collection of the database, or of every database when it is null,
         * one document per collection; views are left out (MongoDB refuses collStats on a view).
         */
        public void readAllCollectionStats(final Connection2 conn, final String database,
                final java.util.function.Function<QueryResult, Void> onResult, final Consumer<Throwable> onError) {
            run(() -> {
                final QueryResult result = new QueryResult(FindQuery.create(conn, database, null));
                final List<String> databases = database != null ? List.of(database) : conn.getDatabaseNames();
                for (final String db : databases) {
                    for (final String name : conn.getCollectionNames(db, true, false)) {
                        final Document2 data = DocumentConverter.toStrictObject(
                                conn.getDatabase(db).runCommand(new Document("collStats", name)));
                        data.setTitle("(" + (result.getDocumentList().size() + 1) + ") " + db + "." + name);
                        result.addDocument(data);
                    }
                }
                return result;
            }, onResult::apply, onError);
        }

        private static QueryResult adminResult(final Connection2 conn, final String command, final String title) {
            final Document2 data = DocumentConverter.toStrictObject(conn.getDatabase("admin").runCommand(new Document(command, 1)));
            data.setTitle("(1) " + title);
            final QueryResult result = new QueryResult(FindQuery.create(conn, "admin", null));
            result.addDocument(data);
            return result;
        }

        private static <T> void run(final java.util.function.Supplier<T> task, final Consumer<T> onResult,
                final Consumer<Throwable> onError) {
            CompletableFuture.supplyAsync(task).whenComplete((result, error) -> {
                if (error == null) {
                    onResult.accept(result);
                } else {
                    onError.accept(error instanceof java.util.concurrent.CompletionException && error.getCause() != null
                            ? error.getCause() : error);
                }
            });
        }
    }

    /** Listeners are told when the connection is closed. */
    public void addListener(final ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(final ConnectionListener listener) {
        listeners.remove(listener);
    }

    /** Closes the client and tells the listeners; later calls do nothing. */
    public void close() {
        if (!closed && client != null) {
            closed = true;
            client.close();
            listeners.forEach(l -> l.onConnectionClosed(this));
        }
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
