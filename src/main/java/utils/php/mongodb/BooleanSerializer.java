/*
 * Writes a Boolean as the PHP constant TRUE or FALSE by unboxing the value directly; Java nulls
 * reach NullSerializer instead.
 */
package utils.php.mongodb;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class BooleanSerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	BooleanSerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		appendText(buffer, (Boolean) value ? "TRUE" : "FALSE");
	}

}
