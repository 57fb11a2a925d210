/*
 * Writes a Long as plain decimal digits with no suffix, since PHP integer literals take none; for
 * example, 5000000000 prints unchanged.
 */
package utils.php.mongodb;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class LongSerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	LongSerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		appendText(buffer, ((Long) value).toString());
	}

}
