/*
 * Writes a container value as a Ruby array literal. The value is adapted to a ValueList, each
 * element goes back to the converter through writeValue, and commas and line breaks are placed
 * between elements.
 */
package t3.utils.codegen.ruby;

import app.utils.FormatMode;
import t3.utils.codegen.CollectionSerializer;
import t3.utils.y.bson.ValueList;
import t3.utils.y.bson.ContainerAdapter;
import t3.utils.json.bson.WriterRegistry;

class RubyArraySerializer extends CollectionSerializer
{
	final RubyConverter context;

	public RubyArraySerializer(RubyConverter serializer, WriterRegistry container,
			ContainerAdapter context)
	{
		super(serializer, container, context);
		this.context = serializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode)
	{
		int index = 0;
		ValueList unwrapped = this.adaptContainer(value);

		this.appendText(sb, "[");
		// Indent and line breaks are only added when there are elements, so an empty list prints
		// as [] on one line. Two elements print as "[", newline, a, ",", newline, b, newline, "]".
		if (unwrapped.getSize() > 0)
		{
			this.increaseIndent();
			this.context.newLine(sb);
		}
		for (Object element : unwrapped)
		{
			this.writeValue(element, sb, mode);
			// The pre-increment compares the count written so far with the size, so the last
			// element gets no trailing comma.
			if (++index < unwrapped.getSize())
			{
				this.appendText(sb, ",");
				this.context.newLine(sb);
			}
		}
		// This lowers the indent raised above, and only under the same condition, so the indent
		// stays balanced.
		if (unwrapped.getSize() > 0)
		{
			this.decreaseIndent();
			this.context.newLine(sb);
		}
		this.appendText(sb, "]");
	}
}
