package t3.utils.export.ui.model.types;

/**
 * The kind of source an export unit's source is changed from: a find query, an aggregation, or
 * an item of the connection tree.
 */
public enum QueryType {
    FIND_QUERY,
    AGGREGATE_QUERY,
    /**
     * Only this kind lets the change-source wizard offer whole databases.
     */
    CONNECTION_TREE_ITEM
}
