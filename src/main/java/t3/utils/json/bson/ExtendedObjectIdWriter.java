package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Extended JSON form of an ObjectId: { "$oid" : "5f..." }.
 */
class ExtendedObjectIdWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "{ \"$oid\" : \"" + value + "\" }");
    }
}
