package app.utils.connman;

import java.util.Map;

/**
 * Reads typed values from the documents of another tool's connection files.
 */
final class DocumentFields {

    private DocumentFields() {
    }

    /** The value as text; "" when the field is missing or null. */
    static String getString(final Map<String, Object> doc, final String key) {
        final Object value = doc.get(key);
        // Values that are not strings come out through toString.
        return value == null ? "" : value.toString();
    }

    /** The value as a flag; null when the field is missing, text "true"/"false" is read too. */
    static Boolean getBoolean(final Map<String, Object> doc, final String key) {
        final Object value = doc.get(key);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        // Any other value is true only for the text "true" in any case. A number such as 1 gives
        // false.
        return Boolean.parseBoolean(value.toString());
    }
}
