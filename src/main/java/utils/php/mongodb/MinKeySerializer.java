/*
 * Writes the BSON MinKey marker as new MinKey(). The value carries no data, so the only other step
 * is registering the class for a use line.
 */
package utils.php.mongodb;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class MinKeySerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	MinKeySerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		owner.addRequire("MongoDB\\BSON\\MinKey");
		appendText(buffer, "new MinKey()");
	}

}
