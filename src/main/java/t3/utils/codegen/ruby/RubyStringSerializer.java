/*
 * Writes a Java String as a Ruby string literal, leaving quoting and escaping to
 * RubyConverter.toRubyString, the same helper the other Ruby serializers use for their text
 * arguments.
 */
package t3.utils.codegen.ruby;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class RubyStringSerializer extends ValueSerializer
{
    final RubyConverter context;

    RubyStringSerializer(RubyConverter serializer)
    {
        super();
        this.context = serializer;
    }

    @Override
    public void serialize(Object value, StringBuilder sb, FormatMode mode)
    {
        String asString = (String) value;
        this.appendText(sb, RubyConverter.toRubyString(asString));
    }
}
