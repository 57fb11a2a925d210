package app.utils.indextree;

import java.util.Collections;
import java.util.List;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import t3.utils.connman.net.CollectionDescriptor;
import t3.utils.connman.net.CollectionType;

/**
 * A collection node of the connection tree, with its index folder.
 */
public class CollectionTreeNode extends CollectionItem {

    private final DatabaseNode database;
    private final CollectionDescriptor info;
    private final IndexFolderNode indexes = new IndexFolderNode(this);
    private boolean indexesLoaded;
    private boolean filtered;

    public CollectionTreeNode(final DatabaseNode database, final CollectionDescriptor info) {
        super(info.name, database);
        this.database = database;
        this.info = info;
    }

    @Override
    public String getName() {
        return info.name;
    }

    /** Renames the node after the collection was renamed on the server. */
    public void updateName(final String name) {
        info.name = name;
    }

    public CollectionDescriptor getInfo() {
        return info;
    }

    public DatabaseNode getCollectionInfo() {
        return database;
    }

    public DatabaseNode getDatabaseNode() {
        return database;
    }

    public DatabaseNode getDatabaseItem() {
        return database;
    }

    public ServerNode getConnectionNode() {
        return database.getServerNode();
    }

    public Connection3 getConnectionInfo() {
        final Connection2 connection = getConnection();
        return connection == null ? null : connection.getConnectionInfo();
    }

    public String getDatabaseName() {
        return database.getName();
    }

    public Boolean isTimeSeries() {
        return info.type == CollectionType.TIMESERIES;
    }

    /** Time series collections hold their indexes on the buckets collection; views hold none. */
    public boolean supportsIndexes() {
        return info.type != CollectionType.VIEW;
    }

    /** Whether the index folder leaves hidden indexes out. */
    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(final boolean filtered) {
        this.filtered = filtered;
    }

    public IndexFolderNode getIndexesNode() {
        return indexes;
    }

    public IndexFolderNode getItemList() {
        return indexes;
    }

    /** Lists the indexes from the server if not done yet. */
    public synchronized void loadIndexes() {
        if (!indexesLoaded) {
            indexes.loadChildren();
            indexesLoaded = true;
        }
    }

    public synchronized boolean isLoaded() {
        return indexesLoaded;
    }

    @SuppressWarnings("unchecked")
    private List<ItemNode> indexNodes() {
        return Collections.unmodifiableList((List<ItemNode>) indexes.getChildren());
    }

    public ItemNode findNode(final String indexName) {
        return indexNodes().stream().filter(n -> n.getIndexName().equals(indexName)).findFirst().orElse(null);
    }

    public ItemNode getItem(final String indexName) {
        return findNode(indexName);
    }

    public boolean hasIndex(final String indexName) {
        return findNode(indexName) != null;
    }

    public boolean hasItem(final String indexName) {
        return hasIndex(indexName);
    }

    public void removeItem(final ItemNode node) {
        indexes.removeChild(node);
    }

    /** Replaces the index node with one whose hidden flag is flipped. */
    public void toggleItemHidden(final ItemNode node) {
        indexes.removeChild(node);
        final IndexSummary ref = node.getRef();
        new ItemNode(new IndexSummary(ref.getName(), !ref.isHidden(), ref.isClustered()), indexes);
    }

    /** Views and system collections cannot be changed through the tree. */
    public boolean isRestricted() {
        return Connection2.isSystemCollection(getDatabaseName(), getName());
    }
}
