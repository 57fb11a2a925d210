package app.utils.indextree;

/**
 * An index node in a collection's index folder; it adds itself to the folder when created.
 */
public class ItemNode extends SelectableItem implements t3.utils.indextree.IndexSource {

    private final IndexSummary ref;
    private final IndexFolderNode folder;
    private boolean loading;

    public ItemNode(final IndexSummary ref, final IndexFolderNode folder) {
        super(folder);
        this.ref = ref;
        this.folder = folder;
        folder.addChild(this);
    }

    @Override
    public String getName() {
        return ref.getName();
    }

    public String getIndexName() {
        return ref.getName();
    }

    public IndexSummary getRef() {
        return ref;
    }

    public boolean isHidden() {
        return ref.isHidden();
    }

    public CollectionTreeNode getCollection() {
        return folder.getIndex();
    }

    public IndexFolderNode getIndexesFolder() {
        return folder;
    }

    public String getDatabaseName() {
        return getCollection().getDatabaseName();
    }

    public String getCollectionName() {
        return getCollection().getName();
    }

    /** Marks the placeholder shown while the indexes load. */
    public void setLoading(final boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
