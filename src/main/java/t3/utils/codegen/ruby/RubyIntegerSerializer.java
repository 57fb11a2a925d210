/*
 * Writes an Integer in decimal through Integer.toString, so negative values keep their minus sign
 * (for example -42), and no bson require is added.
 */
package t3.utils.codegen.ruby;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class RubyIntegerSerializer extends ValueSerializer
{
	final RubyConverter context;

	RubyIntegerSerializer(RubyConverter serializer)
	{
		super();
		this.context = serializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode)
	{
		Integer asInteger = (Integer)value;
		this.appendText(sb, asInteger.toString());
	}
}
