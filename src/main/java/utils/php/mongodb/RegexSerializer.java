/*
 * Writes a Java Pattern or a BsonRegularExpression as new Regex(pattern[, flags]), quoting both
 * parts with phpQuote and registering the class. Other types are logged and write nothing.
 */
package utils.php.mongodb;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import app.utils.RegexFlags;
import t3.utils.json.bson.ValueSerializer;

class RegexSerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	RegexSerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		String pattern;
		String flags;
		if (value instanceof Pattern) {
			Pattern regularExpression = (Pattern) value;
			pattern = regularExpression.pattern();
			char[] flagArray =
					RegexFlags.flagsToString(
							regularExpression.flags()
					).toCharArray();
			// Sorting makes the flag order stable however RegexFlags lists them, so xi becomes ix.
			Arrays.sort(flagArray);
			flags = new String(flagArray);
		} else if (value instanceof BsonRegularExpression) {
			BsonRegularExpression regularExpression = (BsonRegularExpression) value;
			pattern = regularExpression.getPattern();
			flags = regularExpression.getOptions();
		} else {
			Logger.warn("Invalid Regex serialization: " + value);
			return;
		}
		owner.addRequire("MongoDB\\BSON\\Regex");
		// Empty flags drop the second argument, giving new Regex('^a').
		appendText(buffer, "new Regex("
				+ PhpTypeSerializers.phpQuote(pattern)
				+ (flags.isEmpty()
				   ? ""
				   :   ", "
					+ PhpTypeSerializers.phpQuote(flags)
				  )
				+ ")");
	}

}
