package t3.utils.docsview.editor.validation;

import java.math.BigDecimal;

import org.bson.types.Decimal128;

import t3.utils.docsview.editor.ValidationResult;

/**
 * Numbers. The input is read as the kind of number last formatted (Int32, Int64, Decimal128),
 * so an edit keeps the value's type; otherwise as a double.
 */
public class NumberValidator extends ValueValidator {
    /**
     * Set by format; until a value is formatted, input is read as a double.
     */
    private Class<?> numberType = Double.class;

    @Override
    public ValidationResult validate(String input) {
        String s = input == null ? "" : input.trim();
        try {
            if (numberType == Integer.class) {
                // Integer.valueOf refuses fractions and values out of int range, so for an Int32
                // value "1.5" or "3000000000" is invalid.
                return valid(Integer.valueOf(s));
            } else if (numberType == Long.class) {
                return valid(Long.valueOf(s));
            } else if (numberType == Decimal128.class) {
                // Malformed text makes BigDecimal throw NumberFormatException too, so it is caught
                // below.
                return valid(new Decimal128(new BigDecimal(s)));
            }
            return valid(Double.valueOf(s));
        } catch (NumberFormatException e) {
            return invalid("Not a number");
        }
    }

    @Override
    public String format(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Decimal128) {
            // Any other value, null included, switches reading back to double.
            numberType = value.getClass();
        } else {
            numberType = Double.class;
        }
        return super.format(value);
    }
}
