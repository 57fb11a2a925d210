package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Bare MaxKey; the value is ignored.
 */
class MaxKeyWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "MaxKey");
    }
}
