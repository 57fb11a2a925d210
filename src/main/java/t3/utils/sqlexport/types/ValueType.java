package t3.utils.sqlexport.types;

/**
 * The kinds of field value that the masking editor shows an example of.
 */
public enum ValueType {
    /**
     * The label is what toString gives, so lists of these show the label, e.g. "Number".
     */
    STRING("String"), NUMBER("Number"), DATE("Date"), BOOLEAN("Boolean");

    private final String label;

    ValueType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
