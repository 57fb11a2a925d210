/*
 * Writes the BSON max key as the C# singleton BsonMaxKey.Value. The input value is ignored, and
 * the MongoDB.Bson namespace is recorded.
 */
package t3.utils.f.bson;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class MaxKeyWriter extends ValueSerializer {
	final CSharpBsonWriters serializer;

	MaxKeyWriter(CSharpBsonWriters refSerializer) {
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		serializer.addNamespace("MongoDB.Bson");
		append(sb, "BsonMaxKey.Value");
	}
}
