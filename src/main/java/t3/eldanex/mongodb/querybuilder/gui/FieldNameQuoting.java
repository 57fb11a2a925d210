package t3.eldanex.mongodb.querybuilder.gui;

import t3.utils.json.bson.ValueSerializer;

/**
 * Writes field names into the query text.
 */
final class FieldNameQuoting {

    private FieldNameQuoting() {
    }

    /** The field name as a double-quoted JSON string. */
    static String quote(String fieldName) {
        return ValueSerializer.quote(fieldName);
    }
}
