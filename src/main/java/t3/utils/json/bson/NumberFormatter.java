package t3.utils.json.bson;

import java.math.BigDecimal;

/**
 * Formats number text for plain output: no exponent, no trailing zeros after the point
 * ("1.50E3" gives "1500", "2.0" gives "2"). Text that is no number is returned as it is.
 */
class NumberFormatter {

    String format(String number) {
        try {
            BigDecimal decimal = new BigDecimal(number).stripTrailingZeros();
            return decimal.signum() == 0 ? "0" : decimal.toPlainString();
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
