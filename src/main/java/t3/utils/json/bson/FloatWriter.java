package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Writes a float with its own (short) decimal form, e.g. 0.1 rather than 0.10000000149011612.
 */
class FloatWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        float f = (Float) value;
        append(sb, Float.isNaN(f) || Float.isInfinite(f) ? DoubleWriter.format(f) : Float.toString(f));
    }
}
