/*
 * Moves the value at fieldName out of each document into separate documents for foreignCollection,
 * and links the two sides with integer foreign-key fields. Each extracted value becomes a new
 * document holding a copy named extractedValue plus a key field whose index comes from valueIndex.
 * For an array, either each element left in the parent is turned into its own key
 * (foreignKeyInParent), or the array is removed and one shared key is added to its parent.
 * valueIndex carries over between apply calls until reset, so keys keep growing across documents.
 * Within each apply the foreign documents are recorded before the modified source document.
 */
package t3.eldanex.gui.operations;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import t3.eldanex.gui.schema.CollectionInfo;
import t3.eldanex.gui.schema.OperationLogger;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

public class ExtractArrayOperation extends Operation {

    private final CollectionInfo foreignCollection;

    private final String fieldName;
    /**
     * Next key number to hand out; it grows across all documents processed by the same instance.
     */
    private int valueIndex = 0;
    /**
     * Counter for the numeric suffix that is tried when the plain key name is taken.
     */
    private int suffixIndex = 1;
    private final boolean foreignKeyInParent;

    public ExtractArrayOperation(CollectionInfo collectionInfo, CollectionInfo foreignCollection, String fieldName, boolean foreignKeyInParent) {
        super(OperationType.EXTRACT_ARRAY, collectionInfo);
        this.foreignCollection = foreignCollection;
        this.fieldName = fieldName;
        this.foreignKeyInParent = foreignKeyInParent;
    }

    public ExtractArrayOperation copyExtractArray() {
        return new ExtractArrayOperation(getTargetCollection().copy(), foreignCollection.copy(), fieldName, foreignKeyInParent);
    }

    @Override
    public String getDescription() {
        return "Extracted " + fieldName + " to " + foreignCollection.getDisplayName();
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    public OperationOutputs apply(Document2 document, Document2 original, OperationLogger logger) {
        OperationOutputs operationOutputs = new OperationOutputs();

        Document2 newDocument;
        DocumentField field = document.getField(fieldName);

        // Fields that are not arrays take the single-value branch below; a missing field leaves
        // the document unchanged.
        if (field instanceof ArrayField) {
            for (DocumentField innerField : ((ArrayField) field).getFields()) {
                newDocument = new Document2();
                // The element is copied, so the source array keeps its own element.
                DocumentField valueField = innerField.copy();
                valueField.setDocument(newDocument);
                valueField.setName("extractedValue");
                newDocument.addField(valueField);
                // Only extractedValue exists in the new document yet, so this always yields the
                // plain name ending in _foreignKey.
                String foreignKeyName = uniqueForeignKeyName(field.getName(), newDocument.getFields().stream().map(DocumentField::getName).collect(Collectors.toList()));
                DocumentField foreignKeyField = new DocumentField(foreignKeyName, FieldType.NUMBER_INT);
                foreignKeyField.setIndex(valueIndex);
                newDocument.addField(foreignKeyField);
                // Insert foreign key into parent
                if (foreignKeyInParent) {
                    // The element in the source array is replaced by an integer field carrying the
                    // same key, so elements and foreign documents match one to one. For example,
                    // with valueIndex 5 and two elements they get keys 5 and 6, and valueIndex
                    // ends at 7.
                    new ChangeFieldTypeOperation(getTargetCollection(), innerField.getPath(), FieldType.NUMBER_INT, valueIndex).applyQuietly(document, original);
                    // The lookup is repeated because the conversion put a new field object in the
                    // element's place.
                    document.getField(innerField.getPath()).setIndex(valueIndex);
                    valueIndex++;
                }
                operationOutputs.add2(foreignCollection, newDocument);
            }
            // Without per-element keys, every foreign document from this array shares one key:
            // with valueIndex 5 and two elements, both get 5, the parent gets 5, and valueIndex
            // becomes 6.
            if (!foreignKeyInParent) {
                // The array's parent must be an ObjectField here; any other parent makes this cast
                // throw ClassCastException.
                ObjectField parent = (ObjectField) field.getParent();
                parent.remove(field);
                // Collisions are checked against the names from document.getFields(), taken after
                // the array has been removed.
                String foreignKeyName = uniqueForeignKeyName(field.getName(), document.getFields().stream().map(DocumentField::getName).collect(Collectors.toList()));
                DocumentField foreignKeyField = new DocumentField(foreignKeyName, FieldType.NUMBER_INT);
                foreignKeyField.setIndex(valueIndex);
                parent.addField(foreignKeyField);
                valueIndex++;
            }
            operationOutputs.add2(getTargetCollection(), document);
        } else if (field != null) {
            // Create new document in foreign collection
            newDocument = new Document2();
            DocumentField valueField = field.copy();
            valueField.setDocument(newDocument);
            valueField.setName("extractedValue");
            newDocument.addField(valueField);
            String foreignKeyName = uniqueForeignKeyName(field.getName(), newDocument.getFields().stream().map(DocumentField::getName).collect(Collectors.toList()));
            DocumentField foreignKeyField = new DocumentField(foreignKeyName, FieldType.NUMBER_INT);
            foreignKeyField.setIndex(valueIndex);
            newDocument.addField(foreignKeyField);
            operationOutputs.add2(foreignCollection, newDocument);
            // Same precondition as above: the extracted field must sit in an ObjectField.
            ObjectField parent = (ObjectField) field.getParent();
            parent.remove(field);
            String parentForeignKeyName = uniqueForeignKeyName(field.getName(), document.getFields().stream().map(DocumentField::getName).collect(Collectors.toList()));
            DocumentField parentForeignKeyField = new DocumentField(parentForeignKeyName, FieldType.NUMBER_INT);
            parentForeignKeyField.setIndex(valueIndex);
            parent.addField(parentForeignKeyField);
            operationOutputs.add2(getTargetCollection(), document);
            // One key is used per document in this branch.
            valueIndex++;
        } else {
            operationOutputs.add2(getTargetCollection(), document);
        }

        return operationOutputs;
    }

    /**
     * Tries name_foreignKey, then name_foreignKey_<suffixIndex> with rising suffixes; e.g. with
     * tags_foreignKey taken and suffixIndex 1 it returns tags_foreignKey_1. After any result
     * suffixIndex is set to 0, so a later collision starts at _0, while reset sets it to 1.
     */
    public String uniqueForeignKeyName(String name, List fieldNames) {
        String proposedName = name + "_foreignKey";
        while (fieldNames.contains(proposedName)) {
            proposedName = name + "_foreignKey" + "_" + suffixIndex;
            suffixIndex++;
        }
        suffixIndex = 0;
        return proposedName;
    }

    /**
     * Keys start again at 0 only after this call; copies made by copyExtractArray also start at 0.
     */
    @Override
    public void reset() {
        valueIndex = 0;
        suffixIndex = 1;
    }

    /**
     * The field name is stored under the key "field", which restore reads back; the counters are
     * not saved.
     */
    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("foreignCollection", foreignCollection.toMap());
        map.put("field", fieldName);
        map.put("foreignKeyInParent", foreignKeyInParent);
        return map;
    }

    public static ExtractArrayOperation restore(CollectionInfo collectionInfo, Map map) {
        CollectionInfo foreignCollection = CollectionInfo.fromMap((Map) map.get("foreignCollection"));
        String field = (String) map.get("field");
        // Unboxing requires the flag to be present in the map.
        boolean foreignKeyInParent = (Boolean) map.get("foreignKeyInParent");

        return new ExtractArrayOperation(collectionInfo, foreignCollection, field, foreignKeyInParent);
    }

    @Override
    public boolean hasRelatedCollection() {
        return true;
    }

    @Override
    public CollectionInfo getRelatedCollection() {
        return foreignCollection;
    }

    @Override
    public String toString() {
        return super.toString() + foreignCollection.getDisplayName() + " " + fieldName + " " + foreignKeyInParent;
    }

    @Override
    public Operation copy() {
        return copyExtractArray();
    }
}
