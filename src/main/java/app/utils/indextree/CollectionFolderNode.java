package app.utils.indextree;

/**
 * A folder node below a collection (such as its indexes); its parent is the collection's node.
 */
public abstract class CollectionFolderNode extends SelectableItem {

    protected CollectionFolderNode() {
        super(null);
    }

    /** The node the folder belongs to. */
    public abstract SelectableItem getParentItem();

    public abstract DatabaseNode getCollectionInfo();

    @Override
    public SelectableItem getParent() {
        return getParentItem();
    }

    @Override
    public app.utils.connman.Connection2 getConnection() {
        return getParentItem().getConnection();
    }
}
