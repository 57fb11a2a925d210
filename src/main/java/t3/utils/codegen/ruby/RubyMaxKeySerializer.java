/*
 * Writes the fixed expression BSON::MaxKey.new whatever value it is given, and asks the converter
 * to require bson.
 */
package t3.utils.codegen.ruby;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class RubyMaxKeySerializer extends ValueSerializer
{
	final RubyConverter context;

	RubyMaxKeySerializer(RubyConverter serializer)
	{
		super();
		this.context = serializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode)
	{
		this.context.addRequire("bson");
		this.appendText(sb, "BSON::MaxKey.new");
	}
}
