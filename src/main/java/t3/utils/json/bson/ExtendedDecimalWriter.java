package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Extended JSON form of a 128-bit decimal: { "$numberDecimal" : "1.5" }.
 */
class ExtendedDecimalWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "{ \"$numberDecimal\" : \"" + value + "\" }");
    }
}
