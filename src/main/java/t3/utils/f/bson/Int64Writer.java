/*
 * Writes a Long as a BsonInt64 whose literal has an L suffix. For example, 5000000000 becomes new
 * BsonInt64(5000000000L). It also records the MongoDB.Bson namespace.
 */
package t3.utils.f.bson;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class Int64Writer extends ValueSerializer {
	final CSharpBsonWriters serializer;

	Int64Writer(CSharpBsonWriters refSerializer) {
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		Long val = (Long)value;
		serializer.addNamespace("MongoDB.Bson");
		append(sb, "new BsonInt64(" + val.toString() + "L)");
	}
}
