package t3.utils.json.bson;

import org.bson.types.Code;

import app.utils.FormatMode;

/**
 * Shell form of JavaScript code with the code escaped as a string: Code("function() {\n}").
 */
class EscapedCodeWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "Code(" + quote(((Code) value).getCode()) + ")");
    }
}
