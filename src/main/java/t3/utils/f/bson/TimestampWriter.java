/*
 * Writes a BsonTimestamp as C# new BsonTimestamp(time, inc), copying its time and increment as int
 * literals. Any other value only logs a warning and writes nothing.
 */
package t3.utils.f.bson;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class TimestampWriter extends ValueSerializer {
	final CSharpBsonWriters serializer;

	TimestampWriter(CSharpBsonWriters refSerializer) {
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		if(value instanceof BsonTimestamp) {
			BsonTimestamp rts = (BsonTimestamp) value;
			int time = rts.getTime();
			int inc = rts.getInc();
			// The namespace is recorded only on this branch, so a rejected value adds no namespace
			// to the output.
			serializer.addNamespace("MongoDB.Bson");
			append(sb, "new BsonTimestamp(" + time + ", " + inc + ")");
		} else {
			Logger.warn("Invalid timestamp serialization: " + value);
		}
	}
}
