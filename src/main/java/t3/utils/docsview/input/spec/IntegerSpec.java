package t3.utils.docsview.input.spec;

import t3.utils.docsview.editor.ValidationResult;

/**
 * Accepts a whole number in the range of an int and gives it as an {@link Integer}.
 */
public class IntegerSpec extends ObjectSpec {

    @Override
    public ValidationResult check(Object value) {
        if (value instanceof Number) {
            Number number = (Number) value;
            double d = number.doubleValue();
            // The rint test refuses fractions and NaN; the range test comes first so that e.g. 3e9
            // is refused rather than cut down by intValue.
            if (d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                // A Long 5 or a double 2.0 comes out as an Integer.
                return new ValidationResult(number.intValue(), null);
            }
        }
        return new ValidationResult(null, "Enter a whole number");
    }
}
