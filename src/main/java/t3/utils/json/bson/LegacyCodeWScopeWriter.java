package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Legacy shell form of code with scope on one line: Code("...", { ... }).
 */
class LegacyCodeWScopeWriter extends ContainerWriter {

    LegacyCodeWScopeWriter(WriterRegistry c) {
        super(c);
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        CodeScopes cs = new CodeScopes(value);
        append(sb, "Code(" + quote(cs.code) + ", ");
        serializer.write(cs.scope, sb, FormatMode.NONE);
        append(sb, ")");
    }
}
