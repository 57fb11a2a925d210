package t3.utils.export.node;

/**
 * The kinds of export source node, saved under "type" in a node's map. Sources bound to an open
 * view (a query, a cursor, selected documents) can't be rebuilt from a map and are not saveable.
 */
public enum ExportSourceType {
    SERVER(true),
    DATABASE(true),
    COLLECTION(true),
    GRID_FS_NODE(true),
    FIND_QUERY(false),
    AGGREGATE_QUERY(false),
    DOCUMENTS(false),
    CELLS(false);

    private final boolean saveable;

    ExportSourceType(boolean saveable) {
        this.saveable = saveable;
    }

    /**
     * True for the four view-bound kinds; ConnectionSource.fromMap rebuilds exactly the others.
     */
    public boolean isNotSaveable() {
        return !saveable;
    }
}
