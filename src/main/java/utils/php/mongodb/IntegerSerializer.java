/*
 * Writes an Integer as its decimal digits, which PHP reads as an integer literal; negative values
 * keep their minus sign.
 */
package utils.php.mongodb;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class IntegerSerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	IntegerSerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		appendText(buffer, ((Integer) value).toString());
	}

}
