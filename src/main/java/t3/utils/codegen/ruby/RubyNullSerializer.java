/*
 * Writes Ruby nil whatever value it is given; serialize does not use the stored converter.
 */
package t3.utils.codegen.ruby;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class RubyNullSerializer extends ValueSerializer
{
	final RubyConverter context;

	RubyNullSerializer(RubyConverter serializer)
	{
		super();
		this.context = serializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode)
	{
		this.appendText(sb, "nil");
	}
}
