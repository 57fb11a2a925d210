/*
 * Identifies an object by connection id, database name and object name. The connection is looked
 * up in the connection registry on every call, so labels show "Connection no longer exists" once
 * that connection is gone. toMap and fromMap save and restore the three fields, and equality
 * requires the exact same class as well as equal fields.
 */
package t3.utils.export.selection;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionRegistry;
import app.utils.connman.Connection3;

public class ObjectSelection {
    protected UUID connectionId;
    protected String databaseName;
    protected String selectionName;

    public ObjectSelection(UUID connectionId, String databaseName, String name) {
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.selectionName = name;
    }

    public String getConnectionName() {
        // Looks the connection up twice; both lookups go to the registry.
        return getConnection() == null ?
                "Connection no longer exists" :
                getConnection().getName();
    }

    public StyledString getStyledLabel() {
        // Database and collection names are formatted through ConnectionConfig, which receives the
        // connection even when it is null.
        return new StyledString(getConnectionName()).append(" > ")
                                                    .append(ConnectionConfig.formatDatabaseName(
                                                            getConnection(),
                                                            databaseName))
                                                    .append(" > ")
                                                    .append(ConnectionConfig.formatCollectionName(
                                                            getConnection(),
                                                            databaseName,
                                                            selectionName
                                                    ));
    }

    public String getPath() {
        // Example: connection "Prod", database "shop", name "orders" gives "Prod > shop > orders".
        return (getConnection() == null ?
                "Connection no longer exists" :
                getConnection().getName()) +
                " > " +
                databaseName +
                " > " +
                selectionName;
    }

    public String getLabel() {
        return getPath();
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getSelectionName() {
        return selectionName;
    }

    public Connection3 getConnection() {
        return ConnectionRegistry.getInstance().findConnection(connectionId);
    }

    public Map toMap() {
        Map toReturn = new HashMap();
        // connectionId must be non-null, because toString is called on it.
        toReturn.put("connectionId",
                     connectionId.toString());
        toReturn.put("databaseName",
                     databaseName);
        toReturn.put("selectionName",
                     selectionName);

        return toReturn;
    }

    public static ObjectSelection fromMap(Map map) {
        // The saved id must be a valid UUID string, or UUID.fromString throws.
        UUID connectionID = UUID.fromString((String) map.get("connectionId"));
        String db = (String) map.get("databaseName");
        String object = (String) map.get("selectionName");
        return new ObjectSelection(connectionID,
                                   db,
                                   object);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Because getClass must match, a CollectionSelection and a ViewSelection with the same
        // three fields are not equal.
        if (o == null || getClass() != o.getClass())
            return false;
        ObjectSelection that = (ObjectSelection) o;
        return Objects.equals(this.connectionId,
                              that.connectionId) &&
                Objects.equals(this.databaseName,
                               that.databaseName) &&
                Objects.equals(this.selectionName,
                               that.selectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectionId,
                            databaseName,
                            selectionName);
    }
}
