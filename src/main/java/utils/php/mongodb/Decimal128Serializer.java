/*
 * Writes a Decimal128 as new Decimal128('...') from its string form, which keeps the exact decimal
 * digits a PHP float literal could round, and registers the class for a use line.
 */
package utils.php.mongodb;

import org.bson.types.Decimal128;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class Decimal128Serializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	Decimal128Serializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		Decimal128 decimal = (Decimal128) value;
		owner.addRequire("MongoDB\\BSON\\Decimal128");
		appendText(buffer, "new Decimal128(" + PhpTypeSerializers.phpQuote(decimal.toString()) + ")");
	}

}
