package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Extended JSON form of MinKey: { "$minKey" : 1 }.
 */
class ExtendedMinKeyWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "{ \"$minKey\" : 1 }");
    }
}
