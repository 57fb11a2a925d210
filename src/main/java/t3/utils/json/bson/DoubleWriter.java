package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Writes a double so that it reads back as a double: whole numbers keep ".0", and NaN and the
 * infinities use the shell's names.
 */
class DoubleWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, format(((Number) value).doubleValue()));
    }

    static String format(double d) {
        if (Double.isNaN(d)) {
            return "NaN";
        } else if (Double.isInfinite(d)) {
            return d > 0 ? "Infinity" : "-Infinity";
        }
        return Double.toString(d);
    }
}
