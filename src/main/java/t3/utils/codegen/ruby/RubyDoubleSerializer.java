/*
 * Writes a Double as a Ruby float expression.
 */
package t3.utils.codegen.ruby;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class RubyDoubleSerializer extends ValueSerializer
{
    final RubyConverter context;

    RubyDoubleSerializer(RubyConverter serializer)
    {
        super();
        this.context = serializer;
    }

    @Override
    public void serialize(Object value, StringBuilder sb, FormatMode mode)
    {
        Double asDouble = (Double) value;
        // NaN and infinities have no literal form in Ruby, so they map to Float::NAN and to
        // Float::INFINITY with its sign. Java's toString would give NaN or Infinity.
        if (asDouble.isNaN())
        {
            this.appendText(sb, "Float::NAN");
        }
        else if (asDouble.isInfinite())
        {
            this.appendText(sb, asDouble > 0 ? "Float::INFINITY" : "-Float::INFINITY");
        }
        else
        {
            // Finite values use Double.toString, so 1.0 stays 1.0 and large values come out in
            // exponent form such as 1.0E10.
            this.appendText(sb, asDouble.toString());
        }
    }
}
