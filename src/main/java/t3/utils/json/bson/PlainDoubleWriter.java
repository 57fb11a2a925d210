package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Writes a double as plain decimal text, without exponent or trailing zeros.
 */
class PlainDoubleWriter extends ValueSerializer {

    private final NumberFormatter numberFormatter = new NumberFormatter();

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        double d = ((Number) value).doubleValue();
        append(sb, Double.isNaN(d) || Double.isInfinite(d) ? DoubleWriter.format(d) : numberFormatter.format(Double.toString(d)));
    }
}
