/*
 * Writes an ObjectId as a call to BSON::ObjectId.from_string, with the id's 24-character hex form
 * quoted as a Ruby string, and asks the converter to require bson.
 */
package t3.utils.codegen.ruby;

import org.bson.types.ObjectId;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class RubyObjectIdSerializer extends ValueSerializer
{
	final RubyConverter context;

	RubyObjectIdSerializer(RubyConverter serializer)
	{
		super();
		this.context = serializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode)
	{
		ObjectId asId = (ObjectId)value;
		this.context.addRequire("bson");
		this.appendText(sb, String.format("BSON::ObjectId.from_string(%s)",
				RubyConverter.toRubyString(asId.toHexString())));
	}
}
