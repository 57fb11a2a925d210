/*
 * Writes a Decimal128 as BSON::Decimal128.new, passing the value's string form as a Ruby string so
 * no digits go through a Ruby float literal. It asks the converter to require bson.
 */
package t3.utils.codegen.ruby;

import org.bson.types.Decimal128;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class RubyDecimal128Serializer extends ValueSerializer
{
	final RubyConverter context;

	RubyDecimal128Serializer(RubyConverter serializer)
	{
		super();
		this.context = serializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode)
	{
		Decimal128 asValue = (Decimal128)value;
		this.context.addRequire("bson");
		this.appendText(sb, "BSON::Decimal128.new(" + RubyConverter.toRubyString(asValue.toString()) + ")");
	}

}
