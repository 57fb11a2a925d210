package t3.utils.export;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection3;

/**
 * What an export source shows of itself in the export views: its display text, and the
 * connection, database and collection it reads from. Each source overrides what it knows.
 */
public interface ExportSourceInfo {

    String getDisplayText();

    default StyledString getStyledDisplayText() {
        return new StyledString(getDisplayText());
    }

    default String getSourceConnectionName() {
        return null;
    }

    default String getSourceDatabaseName() {
        return null;
    }

    default String getSourceCollectionName() {
        return null;
    }

    default String getConnectionDetails() {
        return null;
    }

    default String getConnectionSummary() {
        return null;
    }

    default String getDisplayName() {
        return null;
    }

    default boolean isReadOnlyLocked() {
        return false;
    }

    /**
     * @return The connection's name, servers and authentication, or "Not Connected" for none
     */
    default String connectionDetails(Connection3 connection) {
        return connection == null ? "Not Connected" : connection.describe(true);
    }

    /**
     * @return The connection's name with its servers, or "Not Connected" for none
     */
    default String connectionSummary(Connection3 connection) {
        return connection == null ? "Not Connected" : connection.getDisplayName(true);
    }
}
