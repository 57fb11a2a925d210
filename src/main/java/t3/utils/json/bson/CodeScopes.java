package t3.utils.json.bson;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;

/**
 * Reads code and scope from either code-with-scope type; the legacy scope becomes a Document.
 */
final class CodeScopes {

    final String code;
    final Document scope;

    CodeScopes(Object value) {
        if (value instanceof CodeWScope) {
            code = ((CodeWScope) value).getCode();
            scope = new Document(((CodeWScope) value).getScope().toMap());
        } else {
            code = ((CodeWithScope) value).getCode();
            scope = ((CodeWithScope) value).getScope();
        }
    }
}
