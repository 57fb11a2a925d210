/*
 * Identifies a collection by connection id, database and name. It can check whether a
 * CollectionSource points at the same collection and read its fields back from a saved map.
 */
package t3.utils.export.selection;

import java.util.Map;
import java.util.UUID;

import t3.utils.export.node.CollectionSource;

public class CollectionSelection extends ObjectSelection {

    public CollectionSelection(UUID connectionId, String databaseName, String name) {
        super(connectionId,
              databaseName,
              name);
    }

    public boolean matches(CollectionSource collectionSource) {
        // The selection's own fields must be non-null, because equals is called on them; a null
        // from the source just gives false.
        return connectionId.equals(collectionSource.getConnectionId()) &&
                databaseName.equals(collectionSource.getDatabaseName()) &&
                selectionName.equals(collectionSource.getCollectionName());
    }

    public static CollectionSelection fromCollectionMap(Map map) {
        UUID connectionID = UUID.fromString((String) map.get("connectionId"));
        String db = (String) map.get("databaseName");
        String collection;

        // Accepts maps saved with "collectionName" and, failing that, the "selectionName" key
        // written by ObjectSelection.toMap. A key that is present with a null value still wins.
        if (map.containsKey("collectionName")) {
            collection = (String) map.get("collectionName");
        } else {
            collection = (String) map.get("selectionName");
        }

        return new CollectionSelection(connectionID, db, collection);
    }
}
