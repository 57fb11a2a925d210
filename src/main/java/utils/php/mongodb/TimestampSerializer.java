/*
 * Writes a BsonTimestamp as new Timestamp(increment, seconds), the argument order of the PHP
 * class, and registers that class; any other value is only logged and writes nothing.
 */
package utils.php.mongodb;

import org.bson.BsonTimestamp;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class TimestampSerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	TimestampSerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		if (value instanceof BsonTimestamp) {
			BsonTimestamp timestamp = ((BsonTimestamp) value);
			int seconds = timestamp.getTime();
			int counter = timestamp.getInc();
			owner.addRequire("MongoDB\\BSON\\Timestamp");
			// The counter goes first: time 1000 with inc 7 gives new Timestamp(7, 1000).
			appendText(buffer, "new Timestamp(" + counter + ", " + seconds + ")");
		} else {
			Logger.warn("Invalid timestamp serialization: " + value);
		}
	}

}
