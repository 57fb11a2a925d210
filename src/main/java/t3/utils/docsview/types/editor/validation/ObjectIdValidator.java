package t3.utils.docsview.types.editor.validation;

import org.bson.types.ObjectId;

import t3.utils.docsview.editor.ValidationResult;
import t3.utils.docsview.editor.validation.ValueValidator;

/**
 * ObjectIds as their 24 hex digits, bare or written ObjectId("...").
 */
public class ObjectIdValidator extends ValueValidator {

    @Override
    public ValidationResult validate(String input) {
        // A null input is read as empty.
        String s = input == null ? "" : input.trim();
        if (s.startsWith("ObjectId(") && s.endsWith(")")) {
            // Drops the wrapper and one leading and one trailing quote of either kind, so
            // ObjectId("…") and ObjectId('…') both come down to the hex digits.
            s = s.substring("ObjectId(".length(), s.length() - 1).trim().replaceAll("^[\"']|[\"']$", "");
        }
        return ObjectId.isValid(s) ? valid(new ObjectId(s)) : invalid("Not an ObjectId (24 hex digits)");
    }

    @Override
    public String format(Object value) {
        // Shown as bare hex, which validate reads back.
        return value instanceof ObjectId ? ((ObjectId) value).toHexString() : super.format(value);
    }
}
