/*
 * Writes a Boolean as the C# expression new BsonBoolean(true) or new BsonBoolean(false), and
 * records that the output needs the MongoDB.Bson namespace.
 */
package t3.utils.f.bson;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class BooleanWriter extends ValueSerializer {
	final CSharpBsonWriters serializer;

	BooleanWriter(CSharpBsonWriters refSerializer) {
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		Boolean val = (Boolean)value;
		serializer.addNamespace("MongoDB.Bson");
		append(sb, "new BsonBoolean(" + (val ? "true" : "false") + ")");
	}
}
