/*
 * Writes the BSON MaxKey marker as new MaxKey(). The value carries no data, so the only other step
 * is registering the class for a use line.
 */
package utils.php.mongodb;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class MaxKeySerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	MaxKeySerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		owner.addRequire("MongoDB\\BSON\\MaxKey");
		appendText(buffer, "new MaxKey()");
	}

}
