/*
 * Replaces one field, addressed by fieldPath, with a new field of targetType at the same position
 * in its parent. apply reads the current value and converts it through ValueEncoder, turning
 * arrays and objects into a list or document first. It falls back to defaultValue, logging the
 * original document's id, when the source type is not convertible or conversion gives null. A
 * missing field, or one already of the target type, leaves the document as it was. The document is
 * always returned as the single output.
 */
package t3.eldanex.gui.operations;

import java.util.Map;

import t3.eldanex.gui.schema.CollectionInfo;
import t3.eldanex.gui.schema.OperationLogger;
import t3.utils.codec.DocumentConverter;
import t3.utils.mongo.ValueEncoder;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

public class ChangeFieldTypeOperation extends Operation {
    private String fieldPath;
    private final FieldType targetType;
    /**
     * Used as the value whenever conversion is impossible; toMap also stores it as-is.
     */
    private final Object defaultValue;

    public ChangeFieldTypeOperation(CollectionInfo collectionInfo, String fieldPath, FieldType targetType, Object defaultValue) {
        super(OperationType.CHANGE_TYPE, collectionInfo);
        this.fieldPath = fieldPath;
        this.targetType = targetType;
        this.defaultValue = defaultValue;
    }

    /**
     * Copies the target collection but shares defaultValue.
     */
    public ChangeFieldTypeOperation copyChangeFieldType() {
        return new ChangeFieldTypeOperation(getTargetCollection().copy(), fieldPath, targetType, defaultValue);
    }

    @Override
    public String getDescription() {
        return "Changed type of " + fieldPath + " to " + targetType;
    }

    @Override
    public OperationOutputs apply(Document2 document, Document2 original, OperationLogger logger) {
        OperationOutputs operationOutputs = new OperationOutputs();
        ValueEncoder valueConverter = new ValueEncoder();

        DocumentField field = document.getField(fieldPath);

        if (field != null) {

            FieldType fieldType = field.getType();

            if (targetType.equals(fieldType)) {
                operationOutputs.add2(getTargetCollection(), document);
                return operationOutputs;
            }

            Object value;
            // Types that ValueEncoder reports as not convertible skip conversion entirely.
            if (!ValueEncoder.isConvertible(fieldType)) {
                logger.log(original.getId() + ": field " + field.getPath() + " is of type " + fieldType.getDescription() +
                        " and could not be converted. Using fallback value.");
                value = defaultValue;
            } else {
                Object v = field.getValue();
                // Containers are turned into plain list or document values so the encoder receives
                // data instead of field trees.
                if (fieldType == FieldType.ARRAY) {
                    v = DocumentConverter.toList((ArrayField) field);
                } else if (fieldType == FieldType.OBJECT) {
                    v = DocumentConverter.toDocument((ObjectField) field);
                }
                value = valueConverter.convert(fieldType, v, targetType);
                // Any null result is treated as failure, so a conversion that yields null also
                // ends with defaultValue.
                if (value == null) {
                    logger.log(original.getId() + ": field " + field.getPath() + " is of type " + fieldType.getDescription() +
                            " and could not be converted. Using fallback value.");
                    value = defaultValue;
                }
            }

            DocumentField newField;
            // Object and array targets become empty containers; the converted value is not used
            // for them.
            if (targetType.equals(FieldType.OBJECT)) {
                newField = new ObjectField(field.getName());
            } else if (targetType.equals(FieldType.ARRAY)) {
                newField = new ArrayField(field.getName());
            } else {
                newField = new DocumentField(field.getName(), targetType, value);
            }

            // Removing and then inserting at the old index keeps field order in an object parent,
            // e.g. converting the second of three fields leaves it second. Array parents swap the
            // element in place, and a field with any other parent is left unchanged.
            if (field.getParent() instanceof ObjectField) {
                ObjectField parent = (ObjectField) field.getParent();
                int index = field.getParent().getFields().indexOf(field);
                parent.remove(field);
                parent.insert(index, newField);
            } else if (field.getParent() instanceof ArrayField) {
                ((ArrayField) field.getParent()).replace(field, newField);
            }

        }

        operationOutputs.add2(getTargetCollection(), document);

        return operationOutputs;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();
        map.put("fieldPath", fieldPath);
        map.put("targetType", targetType.name());
        map.put("defaultValue", defaultValue);
        return map;
    }

    public static ChangeFieldTypeOperation restore(CollectionInfo collectionInfo, Map map) {
        String fieldPath = (String) map.get("fieldPath");
        FieldType targetType = FieldType.valueOf((String) map.get("targetType"));
        Object defaultValue = map.get("defaultValue");

        return new ChangeFieldTypeOperation(collectionInfo, fieldPath, targetType, defaultValue);
    }

    @Override
    public String toString() {
        return super.toString() + fieldPath + " " + targetType + " " + defaultValue;
    }

    @Override
    public Operation copy() {
        return copyChangeFieldType();
    }
}
