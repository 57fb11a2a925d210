/*
 * Writes an ObjectId as C# new BsonObjectId(new ObjectId("...")), passing the id's quoted hex
 * string so the generated code rebuilds the same id. It also records the MongoDB.Bson namespace.
 */
package t3.utils.f.bson;

import org.bson.types.ObjectId;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class ObjectIdWriter extends ValueSerializer {
	final CSharpBsonWriters serializer;

	ObjectIdWriter(CSharpBsonWriters refSerializer) {
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		ObjectId val = (ObjectId)value;
		serializer.addNamespace("MongoDB.Bson");
		append(sb, "new BsonObjectId(new ObjectId(" + serializer.quote(val.toHexString()) + "))");
	}
}
