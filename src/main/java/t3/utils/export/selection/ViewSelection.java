/*
 * Selects a view, identified by the connection, database and name that ObjectSelection holds.
 */
package t3.utils.export.selection;

import java.util.UUID;

public class ViewSelection extends ObjectSelection {
    public ViewSelection(UUID connectionId, String databaseName, String name){
        super(connectionId, databaseName, name);
    }
}
