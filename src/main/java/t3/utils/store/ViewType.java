package t3.utils.store;

/**
 * How query results are shown: as a tree, a table or JSON text.
 */
public enum ViewType {
    TREE_VIEW,
    TABLE_VIEW,
    JSON_VIEW
}
