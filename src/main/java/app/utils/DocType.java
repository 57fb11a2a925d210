package app.utils;

/**
 * The kinds of document a query tab edits.
 */
public enum DocType {
    /**
     * A non-null DocType is always SQL_DOC, as it is the only constant.
     */
    SQL_DOC
}
