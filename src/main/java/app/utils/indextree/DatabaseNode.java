package app.utils.indextree;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import t3.utils.connman.net.CollectionDescriptor;
import t3.utils.connman.net.CollectionType;
import t3.utils.connman.net.ConnectionPoolRegistry;

/**
 * A database node of the connection tree with its collections and views, listed on first use.
 */
public class DatabaseNode extends SelectableItem {

    private final ServerNode server;
    private final String name;
    private List<SelectableItem> children;

    public DatabaseNode(final ServerNode server, final String name) {
        super(server);
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The database's name as a label, as the copy operations show it. */
    public org.eclipse.jface.viewers.StyledString getStyledLabel() {
        return new org.eclipse.jface.viewers.StyledString(name);
    }

    /** Whether collections may be created in this database (not in the server's own "config" and "local"). */
    public boolean allowsCollections() {
        return !"config".equals(name) && !"local".equals(name);
    }

    /** The database's name: this node stands for one database. */
    public String getDatabaseName() {
        return name;
    }

    public String getTableName() {
        return name;
    }

    /** The name as shown; databases have no alias. */
    public String getAlias() {
        return name;
    }

    /** Text shown after the name; none for databases. */
    public String getDecoration() {
        return "";
    }

    public ServerNode getServerNode() {
        return server;
    }

    public ServerNode getDatabase() {
        return server;
    }

    public ServerNode getConnectionItem() {
        return server;
    }

    /** Lists collections and views from the server if not done yet. */
    public synchronized void load() {
        if (children == null) {
            final List<SelectableItem> list = new ArrayList<>();
            for (CollectionDescriptor d : ConnectionPoolRegistry.getInstance().listCollections(getConnection(), name)) {
                list.add(d.type == CollectionType.VIEW ? new ViewNode(this, d) : new CollectionTreeNode(this, d));
            }
            list.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            children = list;
        }
    }

    /** Lists the children if needed and hands this node to the callback. */
    public void load(final Consumer<? super DatabaseNode> done) {
        load();
        done.accept(this);
    }

    public synchronized boolean isLoaded() {
        return children != null;
    }

    public boolean isChildrenLoaded() {
        return isLoaded();
    }

    /** Forgets the listed children; they are listed again on next use. */
    public synchronized void invalidate() {
        children = null;
    }

    @Override
    public synchronized List<SelectableItem> getChildren() {
        load();
        return children;
    }

    /** The collections (not the views). */
    public List<CollectionTreeNode> getItems() {
        final List<CollectionTreeNode> result = new ArrayList<>();
        for (SelectableItem child : getChildren()) {
            if (child instanceof CollectionTreeNode) {
                result.add((CollectionTreeNode) child);
            }
        }
        return result;
    }

    public List<CollectionTreeNode> getCollections() {
        return getItems();
    }

    public SelectableItem findChild(final String childName) {
        return getChildren().stream().filter(c -> c.getName().equals(childName)).findFirst().orElse(null);
    }

    public CollectionTreeNode findCollection(final String collection) {
        return getItems().stream().filter(c -> c.getName().equals(collection)).findFirst().orElse(null);
    }

    public CollectionTreeNode findCollectionNode(final String collection) {
        return findCollection(collection);
    }

    /** The buckets collection of a time series collection ("system.buckets.name"). */
    public CollectionTreeNode getBucketItem(final String bucketsCollection) {
        return findCollection(bucketsCollection);
    }

    public ViewNode findView(final String view) {
        final SelectableItem child = findChild(view);
        return child instanceof ViewNode ? (ViewNode) child : null;
    }

    public boolean hasCollection(final String collection) {
        return findCollection(collection) != null;
    }
}
