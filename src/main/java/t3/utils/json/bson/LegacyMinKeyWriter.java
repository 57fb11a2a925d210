package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Shell call form MinKey(); the value is ignored.
 */
class LegacyMinKeyWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "MinKey()");
    }
}
