/*
 * Turns a BSON binary value into a PHP Binary constructor call. The bytes are rebuilt with
 * pack('C*', ...), the BSON subtype is mapped to a class constant name, and the class is
 * registered with the owner so a use line is emitted.
 */
package utils.php.mongodb;

import java.io.StringWriter;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;

import app.utils.FormatMode;
import app.utils.TextUtils;
import t3.utils.json.bson.ValueSerializer;

class BinarySerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	BinarySerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		Binary binary = (Binary)value;
		owner.addRequire("MongoDB\\BSON\\Binary");
		StringWriter data = new StringWriter();
		byte[] byteArray = binary.getData();
		for (int i = 0; i < byteArray.length; i++) {
			if (i > 0) {
				data.write(", ");
			}
			// Masking with 0xff turns Java's signed byte into 0 to 255, so byte -1 prints as 0xff
			// rather than a negative number.
			data.write(String.format("0x%02x", byteArray[i] & 0xff));
		}
		byte type = binary.getType();
		String phpType;
		if (type == BsonBinarySubType.BINARY.getValue()) {
			phpType = "Binary.TYPE_GENERIC";
		} else if (type == BsonBinarySubType.FUNCTION.getValue()) {
			phpType = "Binary.TYPE_FUNCTION";
		} else if (type == BsonBinarySubType.OLD_BINARY.getValue()) {
			phpType = "Binary.TYPE_OLD_BINARY";
		} else if (type == BsonBinarySubType.UUID_LEGACY.getValue()) {
			phpType = "Binary.TYPE_OLD_UUID";
		} else if (type == BsonBinarySubType.UUID_STANDARD.getValue()) {
			phpType = "Binary.TYPE_UUID";
		} else if (type == BsonBinarySubType.MD5.getValue()) {
			phpType = "Binary.TYPE_MD5";
		} else if (type == BsonBinarySubType.USER_DEFINED.getValue()) {
			phpType = "Binary.TYPE_USER_DEFINED";
		} else {
			phpType = "Binary.TYPE_USER_DEFINED";
			owner.appendComment(" // " + TextUtils.describeType(type));
		}
		// An empty payload prints '' instead of an empty pack call so the PHP stays valid. Bytes
		// {1, -1} give pack('C*', 0x01, 0xff).
		appendText(buffer, "new Binary("
				+ (
					  byteArray.length > 0
					  ?   "pack("
							+ PhpTypeSerializers.phpQuote("C*")
							+ ", "
							+ data.toString()
							+ ")"
					  :   "''"
					)
				+ ", "
				+ phpType
				+ ")");
	}

}
