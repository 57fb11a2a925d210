package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Extended JSON form of code with scope: { "$code" : "...", "$scope" : { ... } }.
 */
class ExtendedCodeWScopeWriter extends ContainerWriter {

    ExtendedCodeWScopeWriter(WriterRegistry c) {
        super(c);
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        CodeScopes cs = new CodeScopes(value);
        append(sb, "{ \"$code\" : " + quote(cs.code) + ", \"$scope\" : ");
        serializer.write(cs.scope, sb, FormatMode.NONE);
        append(sb, " }");
    }
}
