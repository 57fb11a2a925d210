/*
 * Emits JavaScript-with-scope values, from either the CodeWScope or the CodeWithScope type, as new
 * Javascript(code, scope). The scope document goes through the registry, and unknown types are
 * only logged.
 */
package utils.php.mongodb;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import t3.utils.codegen.ReferenceSerializer;
import t3.utils.json.bson.WriterRegistry;

class CodeWScopeSerializer
		extends ReferenceSerializer {

	final PhpTypeSerializers owner;

	public CodeWScopeSerializer(
			PhpTypeSerializers owner,
			WriterRegistry valueSerializer) {
		super(owner, valueSerializer);
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object codeWScopeObject,
			StringBuilder buffer,
			FormatMode formatMode) {
		String code;
		Document scope;
		if (codeWScopeObject instanceof CodeWScope) {
			CodeWScope codeWScope = (CodeWScope) codeWScopeObject;
			code = codeWScope.getCode();
			// The CodeWScope scope is copied into a Document so both branches hand the same type
			// to serializeValue.
			scope = new Document(codeWScope.getScope().toMap());
		} else if (codeWScopeObject instanceof CodeWithScope) {
			CodeWithScope codeWScope = (CodeWithScope) codeWScopeObject;
			code = codeWScope.getCode();
			scope = codeWScope.getScope();
		} else {
			Logger.warn("Invalid CodeWScope serialization: " + codeWScopeObject);
			return;
		}
		owner.addRequire("MongoDB\\BSON\\Javascript");
		// Recording the line count first lets the method tell afterwards whether the scope spread
		// over several lines. If it did, the closing parenthesis goes on its own line; otherwise
		// it stays on the same line.
		int lineCount = owner.lineCount();
		appendText(buffer, "new Javascript(");
		indent();
		appendText(buffer, PhpTypeSerializers.phpQuote(code) + ",");
		// A scope the owner judges multi-line starts on a new line after the comma; a short scope
		// follows a single space.
		if (owner.isMultiline(scope)) {
			owner.newLine(buffer);
		} else {
			appendText(buffer, " ");
		}
		serializeValue(scope, buffer, formatMode);
		outdent();
		if (owner.lineCount() > lineCount) {
			owner.newLine(buffer);
		}
		appendText(buffer, ")");
	}

}
