package t3.utils.docsview.types.editor.validation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.BsonTimestamp;

import t3.utils.docsview.editor.ValidationResult;
import t3.utils.docsview.editor.validation.ValueValidator;

/**
 * Timestamps as "seconds, increment", bare or written Timestamp(seconds, increment).
 */
public class TimestampValidator extends ValueValidator {
    /**
     * The wrapper is optional and its parentheses need not pair, so "5, 1", "Timestamp(5, 1)" and
     * "5, 1)" all match. Only digits are allowed, so there is no sign.
     */
    private static final Pattern FORM = Pattern.compile("(?:Timestamp\\s*\\()?\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)?");

    @Override
    public ValidationResult validate(String input) {
        Matcher m = FORM.matcher(input == null ? "" : input.trim());
        if (m.matches()) {
            try {
                long seconds = Long.parseLong(m.group(1));
                long increment = Long.parseLong(m.group(2));
                // Both parts are unsigned 32-bit. Values up to 4294967295 are accepted and cast to
                // int, keeping the bit pattern, so 4294967295 is stored as -1.
                if (seconds <= 0xFFFFFFFFL && increment <= 0xFFFFFFFFL) {
                    return valid(new BsonTimestamp((int) seconds, (int) increment));
                }
            } catch (NumberFormatException e) {
                // too long: falls through to the error
            }
        }
        return invalid("Not a timestamp: seconds, increment");
    }

    @Override
    public String format(Object value) {
        if (value instanceof BsonTimestamp) {
            BsonTimestamp ts = (BsonTimestamp) value;
            // Printed unsigned so a value stored as a negative int reads back as the number typed.
            return Integer.toUnsignedString(ts.getTime()) + ", " + Integer.toUnsignedString(ts.getInc());
        }
        return super.format(value);
    }
}
