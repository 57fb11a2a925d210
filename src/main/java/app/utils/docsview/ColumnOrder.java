package app.utils.docsview;

/**
 * How the columns of a documents table are ordered: as the documents hold the fields, or by name.
 */
public enum ColumnOrder {
    /**
     * Natural keeps the field order the documents themselves hold.
     */
    Natural,
    /**
     * In the tree, Alphabetical sorts object fields by name, ignoring case.
     */
    Alphabetical
}
