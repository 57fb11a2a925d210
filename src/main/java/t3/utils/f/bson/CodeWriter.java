/*
 * Writes a JavaScript code value as C# new BsonJavaScript("..."), where the code text is turned
 * into a string literal by the shared writer's quote method, and records the MongoDB.Bson
 * namespace.
 */
package t3.utils.f.bson;

import org.bson.types.Code;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class CodeWriter extends ValueSerializer {
	final CSharpBsonWriters serializer;

	CodeWriter(CSharpBsonWriters refSerializer) {
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		Code code = (Code)value;
		serializer.addNamespace("MongoDB.Bson");
		append(sb, "new BsonJavaScript(" + serializer.quote(code.getCode()) + ")");
	}
}
