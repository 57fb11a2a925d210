/*
 * Writes a String as a PHP literal through phpQuote, which uses single quotes unless the text
 * holds control characters.
 */
package utils.php.mongodb;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class StringSerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	StringSerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		appendText(buffer, PhpTypeSerializers.phpQuote((String) value));
	}

}
