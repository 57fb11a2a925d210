/*
 * Writes a java.util.Date as new UTCDateTime(ms) using milliseconds since the epoch, the unit that
 * PHP constructor takes. For example, one second after the epoch gives new UTCDateTime(1000).
 */
package utils.php.mongodb;

import java.util.Date;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class DateSerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	DateSerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		Date date = (Date) value;
		owner.addRequire("MongoDB\\BSON\\UTCDateTime");
		appendText(buffer, "new UTCDateTime(" + date.getTime() + ")");
	}

}
