/*
 * Writes a regular expression as C# new BsonRegularExpression(pattern) or new
 * BsonRegularExpression(pattern, options). It accepts either a java.util.regex.Pattern or a
 * BsonRegularExpression. Any other value logs a warning and writes nothing.
 */
package t3.utils.f.bson;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import app.utils.RegexFlags;
import t3.utils.json.bson.ValueSerializer;

class RegexWriter extends ValueSerializer {
	final CSharpBsonWriters serializer;

	RegexWriter(CSharpBsonWriters refSerializer) {
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		String pattern;
		String flags;
		if(value instanceof Pattern) {
			Pattern regex = (Pattern)value;
			pattern = regex.pattern();
			// RegexFlags turns the Java flag bits into option letters, and the letters are then
			// sorted, so the option string always comes out in alphabetical order.
			char[] fchar = RegexFlags.flagsToString(regex.flags()).toCharArray();
			Arrays.sort(fchar);
			flags = new String(fchar);
		} else if(value instanceof BsonRegularExpression) {
			BsonRegularExpression regex = (BsonRegularExpression)value;
			pattern = regex.getPattern();
			// The options of a BsonRegularExpression are used exactly as stored, with no sorting.
			flags = regex.getOptions();
		} else {
			Logger.warn("Invalid Regex serialization: " + value);
			return;
		}
		serializer.addNamespace("MongoDB.Bson");
		// An empty option string drops the second constructor argument entirely.
		append(sb, "new BsonRegularExpression(" +
				serializer.quote(pattern) +
				(flags.isEmpty() ? "" : ", " + serializer.quote(flags)) +
				")");
	}
}
