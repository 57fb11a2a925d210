package app.utils.connman;

/**
 * The database engine that a new SQL shell is opened for; OTHER leaves it to the connection.
 */
public enum SqlKind {
    /**
     * This is the only kind, and SqlConnectionsDialog opens shells with it.
     */
    OTHER
}
