/*
 * Maps each GridFS file column to the field name it is stored under in the file document, and
 * tells whether a given field name belongs to that fixed set.
 */
package t3.utils.gridfs;

public enum ColumnType {

    ID("_id"), NAME("filename"), SIZE("length"), CHUNK_SIZE("chunkSize"), UPLOAD_DATE("uploadDate"), ALIASES(
            "aliases"), METADATA("metadata");

    private String fieldName;

    private ColumnType(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public String toString() {
        // Returns the stored field name rather than the constant name, so ID prints as "_id".
        return fieldName;
    }

    /**
     * Linear scan over all seven constants; for example "length" gives true and "contentType"
     * false, and a null argument gives false.
     */
    public static boolean isPredefinedField(String fieldName) {
        for (ColumnType value : values()) {
            if (value.fieldName.equals(fieldName)) {
                return true;
            }
        }
        return false;
    }

}
