package t3.utils.json.bson;

import org.bson.BsonDbPointer;

import com.mongodb.DBRef;

/**
 * Reads database, collection and id from a DBRef or a BsonDbPointer ("db.collection" namespace).
 */
final class DbRefValues {

    final String db;
    final String collection;
    final Object id;

    DbRefValues(Object value) {
        if (value instanceof DBRef) {
            DBRef ref = (DBRef) value;
            db = ref.getDatabaseName();
            collection = ref.getCollectionName();
            id = ref.getId();
        } else {
            BsonDbPointer pointer = (BsonDbPointer) value;
            String ns = pointer.getNamespace();
            int dot = ns.indexOf('.');
            db = dot < 0 ? null : ns.substring(0, dot);
            collection = dot < 0 ? ns : ns.substring(dot + 1);
            id = pointer.getId();
        }
    }
}
