/*
 * Renders a BSON Binary as Ruby code that builds a BSON::Binary from a packed byte list, and asks
 * the converter to require bson. Each byte becomes a two-digit hex literal, and the subtype byte
 * is mapped to a Ruby symbol.
 */
package t3.utils.codegen.ruby;

import java.io.StringWriter;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;

import app.utils.FormatMode;
import app.utils.TextUtils;
import t3.utils.json.bson.ValueSerializer;

class RubyBinarySerializer extends ValueSerializer
{
	final RubyConverter context;

	RubyBinarySerializer(RubyConverter serializer)
	{
		super();
		this.context = serializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode)
	{
		Binary asBinary = (Binary)value;
		this.context.addRequire("bson");

		StringWriter writer = new StringWriter();
		byte[] data = asBinary.getData();
		for (int i = 0; i < data.length; i++)
		{
			if (i > 0)
			{
				writer.write(", ");
			}
			// Masking with 0xFF turns signed bytes into 0..255, so bytes {1, -1} print as "0x01,
			// 0xff" rather than a negative number.
			writer.write(String.format("0x%02x", data[i] & 0xFF));
		}
		byte subType = asBinary.getType();
		String type;
		if (subType == BsonBinarySubType.BINARY.getValue())
		{
			type = ":generic";
		}
		else if (subType == BsonBinarySubType.FUNCTION.getValue())
		{
			type = ":function";
		}
		else if (subType == BsonBinarySubType.OLD_BINARY.getValue())
		{
			type = ":old";
		}
		else if (subType == BsonBinarySubType.UUID_LEGACY.getValue())
		{
			type = ":uuid_old";
		}
		else if (subType == BsonBinarySubType.UUID_STANDARD.getValue())
		{
			type = ":uuid";
		}
		else if (subType == BsonBinarySubType.MD5.getValue())
		{
			type = ":md5";
		}
		else if (subType == BsonBinarySubType.USER_DEFINED.getValue())
		{
			type = ":user";
		}
		else
		{
			// A subtype that matches none of the known ones falls back to :user, and its raw byte
			// is added as a comment through the converter.
			type = ":user";
			this.context.appendComment(" # " + TextUtils.formatByte(subType));
		}

		// In Ruby, pack("C*") turns the listed numbers back into a byte string.
		this.appendText(sb, String.format("BSON::Binary.new([%s].pack(\"C*\"), %s)", writer.toString(), type));
	}
}
