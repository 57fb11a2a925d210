package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Extended JSON form of a regular expression: { "$regex" : "a.*", "$options" : "i" }.
 */
class ExtendedRegexWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "{ \"$regex\" : " + quote(RegexWriter.pattern(value)) + ", \"$options\" : "
                + quote(RegexWriter.options(value)) + " }");
    }
}
