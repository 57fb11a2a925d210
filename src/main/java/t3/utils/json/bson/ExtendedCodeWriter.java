package t3.utils.json.bson;

import org.bson.types.Code;

import app.utils.FormatMode;

/**
 * Extended JSON form of JavaScript code: { "$code" : "..." }.
 */
class ExtendedCodeWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "{ \"$code\" : " + quote(((Code) value).getCode()) + " }");
    }
}
