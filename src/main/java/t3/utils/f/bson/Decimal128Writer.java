/*
 * Writes a Decimal128 as C# new BsonDecimal128(Decimal128.Parse("...")), so the generated code
 * re-parses the value's exact decimal text. It also records the MongoDB.Bson namespace.
 */
package t3.utils.f.bson;

import org.bson.types.Decimal128;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class Decimal128Writer extends ValueSerializer {
	final CSharpBsonWriters serializer;

	Decimal128Writer(CSharpBsonWriters refSerializer) {
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		Decimal128 val = (Decimal128)value;
		serializer.addNamespace("MongoDB.Bson");
		append(sb, "new BsonDecimal128(Decimal128.Parse(" + serializer.quote(val.toString()) + "))");
	}
}
