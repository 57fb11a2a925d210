package utils.php.mongodb;

import org.bson.types.ObjectId;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

/**
 * Writes an ObjectId as new ObjectId('hex').
 */
class ObjectIdSerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	ObjectIdSerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		// The value must be an ObjectId. Anything else fails this cast.
		ObjectId id = (ObjectId) value;
		// The written call uses the short name ObjectId, and its full class name is registered
		// with the owner first.
		owner.addRequire("MongoDB\\BSON\\ObjectId");
		// The 24-digit hex string is what the PHP ObjectId constructor takes.
		appendText(buffer, "new ObjectId(" + PhpTypeSerializers.phpQuote(id.toHexString()) + ")");
	}

}
