/*
 * Converts a Java Pattern or a BsonRegularExpression into a Document with $regex and $options keys
 * and writes it through the converter. Any other type logs a warning and writes nothing.
 */
package t3.utils.codegen.ruby;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import app.utils.RegexFlags;
import t3.utils.codegen.ReferenceSerializer;
import t3.utils.json.bson.WriterRegistry;

class RubyRegexSerializer extends ReferenceSerializer
{
	final RubyConverter context;

	public RubyRegexSerializer(RubyConverter serializer, WriterRegistry container)
	{
		super(serializer, container);
		this.context = serializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode)
	{
		String pattern = null;
		String options = null;

		if (value instanceof Pattern)
		{
			Pattern regex = (Pattern)value;
			pattern = regex.pattern();
			// Pattern flags are turned into option letters by RegexFlags and then sorted. The same
			// set of flags therefore yields the same options string whatever order RegexFlags
			// returns them in.
			char[] flags = RegexFlags.toOptionString(regex.flags()).toCharArray();
			Arrays.sort(flags);
			options = new String(flags);
		}
		else if (value instanceof BsonRegularExpression)
		{
			BsonRegularExpression regex = (BsonRegularExpression)value;
			pattern = regex.getPattern();
			// Options from a BsonRegularExpression are used as stored, without sorting.
			options = regex.getOptions();
		}
		else
		{
			Logger.warn("Invalid Regex serialization: " + value);
			return;
		}

		Document doc = new Document().append("$regex", pattern).append("$options", options);
		this.writeValue(doc, sb, mode);
	}
}
