/*
 * Adds one field to a document, either as a new empty field of a chosen FieldType or as a copy of
 * a field found at sourcePath. apply resolves the parent from parentPath and asks buildTargetField
 * for the new field. It then attaches that field to an object parent under the given name, or
 * appends it to an array parent. When attachSource is set, a caller supplies sourceField before
 * apply, and sourcePath is then read relative to that field instead of the original document.
 * Instances round-trip through toMap and restore.
 */
package t3.eldanex.gui.operations;

import java.util.Map;

import t3.eldanex.gui.schema.CollectionInfo;
import t3.eldanex.gui.schema.OperationLogger;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

public class AddFieldOperation extends Operation {
    String name;
    String parentPath;
    FieldType fieldType;
    /**
     * Null selects the typed-field mode; any non-null value, even an empty one, makes the new
     * field a copy of the field found there.
     */
    String sourcePath;
    /**
     * Set from outside before apply, as UnwindOperation does when attachSource is true;
     * copyAddField does not carry it over and toMap does not write it.
     */
    DocumentField sourceField = null;
    boolean attachSource = false;

    /**
     * New empty field mode: sourcePath stays null, so buildTargetField creates the field from
     * fieldType alone.
     */
    public AddFieldOperation(CollectionInfo collectionInfo, String name, String parentPath, FieldType fieldType) {
        super(OperationType.ADD, collectionInfo);
        this.name = name;
        this.parentPath = parentPath;
        this.fieldType = fieldType;
        this.sourcePath = null;
    }

    /**
     * Copy mode: fieldType stays null, so getDescription shows sourcePath instead and toMap stores
     * a null fieldType.
     */
    public AddFieldOperation(CollectionInfo collectionInfo, String name, String parentPath, String sourcePath) {
        super(OperationType.ADD, collectionInfo);
        this.name = name;
        this.parentPath = parentPath;
        this.fieldType = null;
        this.sourcePath = sourcePath;
    }

    private AddFieldOperation(CollectionInfo collectionInfo, String name, String parentPath, FieldType fieldType, String sourcePath) {
        super(OperationType.ADD, collectionInfo);
        this.name = name;
        this.parentPath = parentPath;
        this.fieldType = fieldType;
        this.sourcePath = sourcePath;
    }

    /**
     * Keeps name, paths, type and attachSource but not sourceField, and passes the same
     * CollectionInfo rather than a copy of it.
     */
    public AddFieldOperation copyAddField() {
        AddFieldOperation copy = new AddFieldOperation(getTargetCollection(), name, parentPath, fieldType, sourcePath);
        copy.setAttachSource(attachSource);
        return copy;
    }

    @Override
    public String getDescription() {
        // An empty parentPath means the document root, which is shown by the collection's display
        // name.
        if (sourcePath == null) {
            return "Added new field " + name + " (" + fieldType.getDescription() + ") to " + (parentPath.isEmpty() ? getTargetCollection().getDisplayName() : parentPath);
        } else {
            return "Added field " + name + " (" + sourcePath + ") to " + (parentPath.isEmpty() ? getTargetCollection().getDisplayName() : parentPath);
        }
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setSourceField(DocumentField field) {
        this.sourceField = field;
    }

    public boolean isAttachSource() {
        return attachSource;
    }

    public void setAttachSource(boolean attachSource) {
        this.attachSource = attachSource;
    }

    /**
     * Returns null only in copy mode when the source cannot be found, after logging the original
     * document's _id; apply then adds nothing.
     */
    private DocumentField buildTargetField(Document2 original, String fieldName, OperationLogger logger) {
        if (sourcePath == null) {
            DocumentField field;
            if (fieldType.equals(FieldType.OBJECT)) {
                field = new ObjectField(fieldName);
            } else if (fieldType.equals(FieldType.ARRAY)) {
                field = new ArrayField(fieldName);
            } else {
                field = new DocumentField(fieldName, fieldType);
            }
            return field;
        } else {
            DocumentField source;

            // With no sourceField, sourcePath is a path in the original document; with a
            // sourceField and an empty sourcePath, that field itself is the source; otherwise
            // sourcePath is resolved below sourceField.
            if (sourceField == null) {
                source = original.getField(sourcePath);
            } else if (sourcePath.isEmpty()) {
                source = sourceField;
            } else {
                source = sourceField.getField(sourcePath);
            }

            if (source == null) {
                DocumentField idField = original.getField("_id");
                logger.log("Failed to find source field " + sourcePath + " in document with id: " + (idField == null ? "_id not found" : idField.getValue()));
                return null;
            }

            DocumentField field;

            // Object and array sources yield an empty container of the same kind, and their
            // children are not copied; any other field is copied with its value and given the new
            // name.
            if (source instanceof ObjectField) {
                field = new ObjectField(fieldName);
            } else if (source instanceof ArrayField) {
                field = new ArrayField(fieldName);
            } else {
                field = source.copy();
                field.setName(fieldName);
            }

            return field;
        }
    }

    /**
     * The document argument is changed in place and returned as the single output; original is
     * only read as a copy source.
     */
    @Override
    public OperationOutputs apply(Document2 document, Document2 original, OperationLogger logger) {
        OperationOutputs operationOutputs = new OperationOutputs();

        // Find the parent field
        DocumentField parent;

        if (parentPath.isEmpty()) {
            parent = document;
        } else {
            parent = document.getField(parentPath);
        }

        // An existing child with the same name is left untouched, so applying twice adds the field
        // once; a parent that is missing or not a container gets nothing.
        if (parent instanceof ObjectField && parent.getChild(name) == null) {
            // Build the target field...
            DocumentField field = buildTargetField(original, name, logger);
            // ...and add it if we didn't return null
            if (field != null) {
                ((ObjectField) parent).addField(field);
            }
        }

        // Array elements are named by position: with three elements already present the new one is
        // named "3". There is no duplicate check here, so each apply appends another element.
        if (parent instanceof ArrayField) {
            // Build the target field...
            DocumentField field = buildTargetField(original, Integer.toString(parent.size()), logger);
            // ...and add it if we didn't return null
            if (field != null) {
                ((ArrayField) parent).add(field);
            }
        }

        // The document is recorded as output even when nothing was added.
        operationOutputs.add2(getTargetCollection(), document);

        return operationOutputs;
    }

    /**
     * attachSource is not written, so a restored operation starts with it false.
     */
    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("name", name);
        map.put("parentPath", parentPath);
        map.put("fieldType", fieldType == null ? null : fieldType.name());
        map.put("sourcePath", sourcePath);
        return map;
    }

    public static AddFieldOperation restore(CollectionInfo collectionInfo, Map map) {
        String name = (String) map.get("name");
        String parentPath = (String) map.get("parentPath");
        String fieldTypeName = (String) map.get("fieldType");
        // A null stored type stays null, as toMap writes it for copy-mode operations.
        FieldType fieldType = fieldTypeName == null ? null : FieldType.valueOf(fieldTypeName);
        String sourcePath = (String) map.get("sourcePath");

        return new AddFieldOperation(collectionInfo, name, parentPath, fieldType, sourcePath);
    }

    @Override
    public String toString() {
        return super.toString() + name + " " + parentPath + " " + fieldType;
    }

    @Override
    public Operation copy() {
        return copyAddField();
    }
}
