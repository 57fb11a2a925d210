package t3.utils.dataset;

import java.util.Objects;

/**
 * A field of a dataset, by the dataset's name and the field's name.
 */
public class FieldReference {

    private String datasetName;
    private final String fieldName;

    public FieldReference(String datasetName, String fieldName) {
        this.datasetName = datasetName;
        this.fieldName = fieldName;
    }

    public String getDatasetName() {
        return datasetName;
    }

    /**
     * datasetName takes part in equals and hashCode, so a reference held as a hash key must be
     * taken out before renaming and put back after.
     */
    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FieldReference)) {
            return false;
        }
        FieldReference other = (FieldReference) o;
        // Either name may be null; two nulls count as equal.
        return Objects.equals(datasetName, other.datasetName) && Objects.equals(fieldName, other.fieldName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(datasetName, fieldName);
    }
}
