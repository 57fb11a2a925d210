package t3.utils.dataset;

import java.util.Map;

import app.utils.document.FieldType;

/**
 * A document field filled from a column of a dataset, with the type it is written as.
 */
public class ColumnNode extends ModelNode {

    private final FieldReference reference;
    private final FieldType fieldType;

    public ColumnNode(FieldReference reference, FieldType fieldType) {
        this.reference = reference;
        this.fieldType = fieldType;
    }

    public FieldReference getReference() {
        return reference;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    @Override
    protected void toMap(Map data) {
        data.put("dataset", reference.getDatasetName());
        data.put("field", reference.getFieldName());
        data.put("fieldType", fieldType.name());
    }

    static ColumnNode fromMap(Map data) {
        return new ColumnNode(new FieldReference((String) data.get("dataset"), (String) data.get("field")),
                FieldType.valueOf((String) data.get("fieldType")));
    }
}
