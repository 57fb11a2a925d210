/*
 * Writes PHP NULL for any value routed here; PhpTypeSerializers registers it for both BsonNull and
 * a Java null.
 */
package utils.php.mongodb;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class NullSerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	NullSerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		appendText(buffer, "NULL");
	}

}
