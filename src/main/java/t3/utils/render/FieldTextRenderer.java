package t3.utils.render;

import java.util.Optional;

import app.utils.FormatMode;
import app.utils.document.DocumentField;
import app.utils.document.TextValue;
import t3.utils.json.bson.BsonWriters;

/**
 * Renders a field's value as the text a search runs over: the text a TextValue attribute gives,
 * else strings as they are and other values in shell syntax.
 */
public class FieldTextRenderer {

    public String render(DocumentField field) {
        Optional shown = field.findAttribute(TextValue.class);
        // A TextValue attribute wins over the stored value, so search runs over the text it gives.
        if (shown.isPresent()) {
            return ((TextValue) shown.get()).getText();
        }
        Object value = field.getValue();
        if (value instanceof String) {
            // Strings are taken as they are, without the shell syntax other values get.
            return (String) value;
        }
        return BsonWriters.defaultRegistry().toText(field, FormatMode.FIELD_VALUE_ONLY);
    }
}
