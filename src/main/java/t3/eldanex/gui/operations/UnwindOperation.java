/*
 * Splits one value of a document into several output documents and runs a list of nested
 * operations on each. apply reads the field at fieldPath from the original and makes one copy of
 * the current document per child, or a single copy for a plain value. Each copy goes through
 * applyToEach, which runs the nested operations in list order. Nested AddFieldOperations marked
 * attachSource receive the current child as their source. Only the new documents are returned; the
 * input document is not among the outputs.
 */
package t3.eldanex.gui.operations;

import java.util.ArrayList;
import java.util.List;

import t3.eldanex.gui.schema.OperationLogger;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.eldanex.gui.schema.CollectionInfo;

public class UnwindOperation extends Operation {
    /**
     * Nested operations, shared with the caller; their own outputs are ignored, and only their
     * changes to the new document count.
     */
    List<Operation> operations;
    String fieldPath;

    public UnwindOperation(CollectionInfo collectionInfo, String fieldPath, List<Operation> operations) {
        super(OperationType.UNWIND, collectionInfo);
        this.fieldPath = fieldPath;
        this.operations = operations;
    }

    @Override
    public String getDescription() {
        return "Unwind " + fieldPath;
    }

    // Applies a list of operations to each value of the unwound field
    @Override
    public OperationOutputs apply(Document2 document, Document2 original, OperationLogger logger) {
        OperationOutputs operationOutputs = new OperationOutputs();

        // The field is read from original rather than document, so earlier changes to document do
        // not affect what is unwound.
        DocumentField field = original.getField(fieldPath);

        // Relationship Operations are a special case
        List<InsertRelationshipOperation> relationshipOperations = new ArrayList<>();
        // Collected up front so that non-automatic relationship counters advance once per source
        // document rather than once per child, which gives all children of one document the same
        // relationship index.
        for (Operation operation : operations) {
            if (operation.getType().equals(OperationType.INSERT_RELATIONSHIP)) {
                InsertRelationshipOperation relation = (InsertRelationshipOperation) operation;
                if (!relation.isAutomaticIncremental()) {
                    relationshipOperations.add(relation);
                }
            }
        }

        // A missing field yields no outputs at all.
        if (field != null) {
            if (field.getType().equals(FieldType.OBJECT) || field.getType().equals(FieldType.ARRAY)) {
                for (DocumentField innerField : field.getFields()) {
                    Document2 newDocument = document.emptyCopy();
                    // The rename is done on the field inside original, not on a copy.
                    innerField.setName("extractedValue");
                    applyToEach(innerField, newDocument, original, logger);
                    operationOutputs.add2(getTargetCollection(), newDocument);
                }
            } else {
                Document2 newDocument = document.emptyCopy();
                field.setName("extractedValue");
                applyToEach(field, newDocument, original, logger);
                operationOutputs.add2(getTargetCollection(), newDocument);
            }
        }

        // Increment relationship operations
        for (InsertRelationshipOperation operation : relationshipOperations) {
            operation.increment();
        }

        return operationOutputs;
    }

    // Applies a list of operations to a field
    private void applyToEach(DocumentField field, Document2 document, Document2 original, OperationLogger logger) {
        for (Operation o : operations) {
            if (o.getType().equals(OperationType.ADD)) {
                AddFieldOperation addFieldOperation = (AddFieldOperation) o;
                // Sets the unwound field as the source, so sourcePath is resolved relative to it;
                // an empty sourcePath copies the field itself.
                if (addFieldOperation.isAttachSource()) {
                    addFieldOperation.setSourceField(field);
                }
            }

            // Operations run in list order on the same document, so later ones see fields added by
            // earlier ones.
            o.apply(document, original, logger);
        }
    }

    @Override
    public Operation copy() {
        List copiedOperations = new ArrayList();
        for (Operation o : operations) {
            copiedOperations.add(o.copy());
        }

        // Nested operations are copied, so their counters are independent of this instance's; the
        // target collection is shared.
        return new UnwindOperation(getTargetCollection(), fieldPath, copiedOperations);
    }
}
