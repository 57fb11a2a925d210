package t3.utils.json.bson;

import java.util.regex.Pattern;

import app.utils.FormatMode;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;

/**
 * Writes the "name" : part before a field's value, as the mode asks: nothing for the value
 * alone, the full dot path for FIELD_WITH_FULL_PATHNAME, else the name. Root fields (no parent)
 * and array elements have no name part.
 */
final class FieldNames {

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");

    private FieldNames() {
    }

    static void writeName(DocumentField field, StringBuilder sb, FormatMode mode, boolean bareNames) {
        if (mode == FormatMode.FIELD_VALUE_ONLY || field.getParent() == null || field.getParent() instanceof ArrayField) {
            return;
        }
        String name = mode == FormatMode.FIELD_WITH_FULL_PATHNAME ? field.getFullPath() : field.getName();
        sb.append(bareNames && IDENTIFIER.matcher(name).matches() ? name : ValueSerializer.quote(name));
        sb.append(" : ");
    }

    /** The mode for the children of an object written in the given mode. */
    static FormatMode childMode(FormatMode mode) {
        return mode == FormatMode.FIELD_WITH_FULL_PATHNAME ? mode : FormatMode.NONE;
    }
}
