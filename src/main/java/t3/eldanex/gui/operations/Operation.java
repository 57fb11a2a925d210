/*
 * Base type for document transformations tied to one target collection. Subclasses implement
 * apply, which changes a document and reports the resulting documents per collection, and also
 * copy and getDescription; subclasses that keep counters override reset. toMap writes the type
 * name and the target collection, and parse reads them back and dispatches to the matching
 * subclass's restore.
 */
package t3.eldanex.gui.operations;

import java.util.HashMap;
import java.util.Map;

import t3.eldanex.gui.schema.CollectionInfo;
import t3.eldanex.gui.schema.OperationLogger;
import app.utils.document.Document2;

public abstract class Operation {
    private OperationType type;
    private CollectionInfo targetCollection;

    public Operation(OperationType type, CollectionInfo collection) {
        this.type = type;
        this.targetCollection = collection;
    }

    public OperationType getType() {
        return type;
    }

    public CollectionInfo getTargetCollection() {
        return targetCollection;
    }

    public abstract String getDescription();

    /**
     * Same as apply, but with a logger that discards every message.
     */
    public OperationOutputs applyQuietly(Document2 document, Document2 original) {
        return apply(document, original, message -> {});
    }

    public abstract OperationOutputs apply(Document2 document, Document2 original, OperationLogger logger);

    /**
     * No-op by default; subclasses clear their counters here between passes.
     */
    public void reset() {}

    public Map toMap() {
        Map map = new HashMap();
        map.put("type", type.toString());
        map.put("targetCollectionInfo", targetCollection.toMap());
        return map;
    }

    /**
     * Returns null for a type that has no case here, such as UNWIND, while valueOf throws for a
     * name that is not a constant.
     */
    public static Operation parse(Map map) {
        CollectionInfo collection = CollectionInfo.fromMap((Map) map.get("targetCollectionInfo"));
        OperationType operationType = OperationType.valueOf((String) map.get("type"));

        switch (operationType) {
            case ADD:
                return AddFieldOperation.restore(collection, map);
            case CHANGE_TYPE:
                return ChangeFieldTypeOperation.restore(collection, map);
            case EXTRACT_ARRAY:
                return ExtractArrayOperation.restore(collection, map);
            case INSERT_RELATIONSHIP:
                return InsertRelationshipOperation.restore(collection, map);
            default:
                return null;
        }
    }

    public abstract Operation copy();

    /**
     * Operations that write to a second collection override both of these methods.
     */
    public boolean hasRelatedCollection() {
        return false;
    }

    public CollectionInfo getRelatedCollection() {
        return null;
    }

    @Override
    public String toString() {
        return targetCollection.getDisplayName() + " - " + type + ": ";
    }
}
