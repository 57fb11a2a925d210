package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Extended JSON form of a 32-bit integer: { "$numberInt" : "42" }.
 */
class ExtendedIntegerWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "{ \"$numberInt\" : \"" + value + "\" }");
    }
}
