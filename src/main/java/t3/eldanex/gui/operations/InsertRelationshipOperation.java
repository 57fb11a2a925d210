/*
 * Adds an integer relationship field named fieldName to the root of each document; its index comes
 * from a counter and links the document to relatedCollection. With automaticIncremental the
 * counter advances after every apply, so successive documents get 0, 1, 2 and so on. Otherwise it
 * advances only when increment is called from outside, as UnwindOperation does once per source
 * document. reset sets the counter back to 0.
 */
package t3.eldanex.gui.operations;

import java.util.Map;

import t3.eldanex.gui.schema.CollectionInfo;
import t3.eldanex.gui.schema.OperationLogger;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

public class InsertRelationshipOperation extends Operation {
    private String fieldName;
    private final CollectionInfo relatedCollection;
    /**
     * Index for the next document; it is not serialized, so restored or copied instances start at
     * 0.
     */
    private int counter = 0;
    private boolean automaticIncremental;

    /**
     * Defaults to advancing the counter on every apply.
     */
    public InsertRelationshipOperation(String fieldName, CollectionInfo sourceCollection, CollectionInfo relatedCollection) {
        this(fieldName, sourceCollection, relatedCollection, true);
    }

    public InsertRelationshipOperation(String fieldName, CollectionInfo sourceCollection, CollectionInfo relatedCollection, boolean automaticIncremental) {
        super(OperationType.INSERT_RELATIONSHIP, sourceCollection);
        this.fieldName = fieldName;
        this.relatedCollection = relatedCollection;
        this.automaticIncremental = automaticIncremental;
    }

    public InsertRelationshipOperation copyInsertRelationship() {
        return new InsertRelationshipOperation(fieldName, getTargetCollection().copy(), relatedCollection.copy(), automaticIncremental);
    }

    @Override
    public OperationOutputs apply(Document2 document, Document2 original, OperationLogger logger) {
        OperationOutputs operationOutputs = new OperationOutputs();

        DocumentField field = new DocumentField(fieldName, FieldType.NUMBER_INT);
        // The index is read before incrementing, so the first document gets 0.
        field.setIndex(counter);

        if (automaticIncremental) {
            increment();
        }

        // The field always goes to the document root.
        document.addField(field);

        operationOutputs.add2(getTargetCollection(), document);

        return operationOutputs;
    }

    @Override
    public String getDescription() {
        return "Related " + getTargetCollection().getDisplayName() + " with " + relatedCollection.getDisplayName();
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("fieldName", fieldName);
        map.put("relatedCollectionInfo", relatedCollection.toMap());
        map.put("automaticIncremental", automaticIncremental);
        return map;
    }

    public static InsertRelationshipOperation restore(CollectionInfo collectionInfo, Map map) {
        String fieldName = (String) map.get("fieldName");
        CollectionInfo relatedCollection = CollectionInfo.fromMap((Map) map.get("relatedCollectionInfo"));
        boolean incremental = (Boolean) map.get("automaticIncremental");

        return new InsertRelationshipOperation(fieldName, collectionInfo, relatedCollection, incremental);
    }

    @Override
    public void reset() {
        counter = 0;
    }

    /**
     * Public so that an enclosing operation can advance the counter when automaticIncremental is
     * off.
     */
    public void increment() {
        counter++;
    }

    public boolean isAutomaticIncremental() {
        return automaticIncremental;
    }

    @Override
    public boolean hasRelatedCollection() {
        return true;
    }

    @Override
    public CollectionInfo getRelatedCollection() {
        return relatedCollection;
    }

    @Override
    public String toString() {
        return super.toString() + relatedCollection.getDisplayName();
    }

    @Override
    public Operation copy() {
        return copyInsertRelationship();
    }
}
