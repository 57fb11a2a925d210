package t3.utils.export.connection;

/**
 * Titles and messages shown when the connection a tab was saved with (its source or target
 * connection, named by the field) cannot be used on restore.
 */
public final class ConnectionMessages {

    private ConnectionMessages() {
    }

    /** The connection is known but could not be opened. */
    public static String notLoadedTitle(String fieldName) {
        // The title is the same for every field; only the message names the field.
        return "Connection Not Loaded";
    }

    public static String notLoadedMessage(String fieldName) {
        // fieldName is inserted as given, so it must read well after "The" and before
        // "connection".
        return "The " + fieldName + " connection could not be loaded. Connect to it and reopen the tab.";
    }

    /** The connection is no longer in the connection manager. */
    public static String notManagedTitle(String fieldName) {
        return "Connection Not Found";
    }

    public static String notManagedMessage(String fieldName) {
        return "The " + fieldName + " connection of this tab is no longer in the Connection Manager. "
                + "The tab stays disabled until the connection is added again.";
    }
}
