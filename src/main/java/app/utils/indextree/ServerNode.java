package app.utils.indextree;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.utils.connman.Connection2;
import t3.utils.tree.FolderNode;

/**
 * The server node of the connection tree: one open connection and its databases, listed on first
 * use.
 */
public class ServerNode extends SelectableItem {

    private final Connection2 connection;
    private List<DatabaseNode> databases;
    private FolderNode bucketsFolder;

    public ServerNode(final Connection2 connection) {
        super(null);
        this.connection = connection;
    }

    public static ServerNode create(final Connection2 connection) {
        return new ServerNode(connection);
    }

    @Override
    public Connection2 getConnection() {
        return connection;
    }

    public UUID getId() {
        return connection.getId();
    }

    public Connection2 getConnectionItem() {
        return connection;
    }

    @Override
    public String getName() {
        return connection.getDisplayName();
    }

    /** The database nodes, listed from the server the first time. */
    public synchronized List<DatabaseNode> getDatabases() {
        if (databases == null) {
            final List<DatabaseNode> list = new ArrayList<>();
            for (String name : connection.getDatabaseNames()) {
                list.add(new DatabaseNode(this, name));
            }
            databases = list;
        }
        return databases;
    }

    @Override
    public List<DatabaseNode> getChildren() {
        return getDatabases();
    }

    public DatabaseNode findDatabase(final String name) {
        return getDatabases().stream().filter(d -> d.getName().equals(name)).findFirst().orElse(null);
    }

    public DatabaseNode findDatabaseNode(final String name) {
        return findDatabase(name);
    }

    /** The database nodes, as the target dialogs ask for the nodes below a server. */
    public List<DatabaseNode> getCollections() {
        return getDatabases();
    }

    /** The database node of that name, or null; as the target dialogs look one up. */
    public DatabaseNode findCollection(final String name) {
        return findDatabase(name);
    }

    /** The folder node that groups the GridFS buckets of this server. */
    public synchronized FolderNode getBucketsFolder() {
        if (bucketsFolder == null) {
            bucketsFolder = new FolderNode(this, "GridFS Buckets");
        }
        return bucketsFolder;
    }

    /** Lists a database that the server doesn't list yet (one made empty), and returns its node. */
    public synchronized DatabaseNode addDatabase(final String name) {
        DatabaseNode node = findDatabase(name);
        if (node == null) {
            node = new DatabaseNode(this, name);
            databases.add(node);
        }
        return node;
    }

    /** Forgets the listed databases; they are listed again on next use. */
    public synchronized void invalidate() {
        databases = null;
    }
}
