/*
 * Maps Java and BSON value types to the PHP writers in this package and holds the PHP string
 * quoting they share. The constructor registers one writer per type and passes itself as the
 * owner, so writers can add use lines and line breaks. For containers and references it is also
 * passed as the registry that writes their nested values.
 */
package utils.php.mongodb;

import com.mongodb.DBRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.JavaUnicodeEscaper;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.bson.BsonDbPointer;
import org.bson.BsonNull;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import t3.utils.codegen.LanguageSerializers;
import t3.utils.y.bson.CodecRegistry;
import t3.utils.codec.write.format.IndentWriter;

class PhpTypeSerializers
		extends LanguageSerializers {

	/**
	 * Inside PHP single quotes only the backslash and the quote itself need escaping; everything
	 * else stays literal.
	 */
	private static final CharSequenceTranslator SINGLE_QUOTE_ESCAPER =
			new LookupTranslator(new String[][]{
					{ "\\", "\\\\" },
					{ "'", "\\'" }
			});

	/**
	 * Double-quoted PHP strings interpret escapes and $ interpolation, so $, quotes and the common
	 * control characters are escaped, and any other character below 0x20 goes to the Unicode
	 * escaper.
	 */
	private static final CharSequenceTranslator DOUBLE_QUOTE_ESCAPER =
			new LookupTranslator(new String[][]{
					{ "\\", "\\\\" },
					{ "\n", "\\n" },
					{ "\r", "\\r" },
					{ "\t", "\\t" },
					{ "\f", "\\f" },
					{ "$", "\\$" },
					{ "\"", "\\\"" }
			}).with(JavaUnicodeEscaper.below(0x20));

	// Drops backslashes, so only escaped control characters leave one behind
	private static final CharSequenceTranslator BACKSLASH_CHECKER =
			new LookupTranslator(new String[][]{
					{ "\\", "" }
			}).with(JavaUnicodeEscaper.below(0x20));

	public PhpTypeSerializers(
			IndentWriter serializerRegistry) {
		setRegistry(serializerRegistry);

		// Container writers also get the codec adapter for their type from CodecRegistry.
		register(ArrayList.class, new ArrayListSerializer(this, this, CodecRegistry.getCodec(ArrayList.class)));

		register(Document.class, new ListSerializer(this, this, CodecRegistry.getCodec(Document.class)));
		register(Map.Entry.class, new EntrySerializer(this, this));
		register(DBRef.class, new DbRefSerializer(this, this));
		// Both reference types share one writer that branches on the runtime type; the same holds
		// for the two code-with-scope types and the two regex types.
		register(BsonDbPointer.class, new DbRefSerializer(this, this));
		register(CodeWScope.class, new CodeWScopeSerializer(this, this));
		register(CodeWithScope.class, new CodeWScopeSerializer(this, this));

		register(ObjectId.class, new ObjectIdSerializer(this));

		register(Pattern.class, new RegexSerializer(this));
		register(BsonRegularExpression.class, new RegexSerializer(this));

		register(Date.class, new DateSerializer(this));

		register(BsonTimestamp.class, new TimestampSerializer(this));

		register(Binary.class, new BinarySerializer(this));

		register(MaxKey.class, new MaxKeySerializer(this));

		register(MinKey.class, new MinKeySerializer(this));

		register(Decimal128.class, new Decimal128Serializer(this));

		register(Integer.class, new IntegerSerializer(this));
		register(Long.class, new LongSerializer(this));
		register(String.class, new StringSerializer(this));
		register(Code.class, new CodeSerializer(this));
		register(Double.class, new DoubleSerializer(this));
		register(Boolean.class, new BooleanSerializer(this));
		register(BsonNull.class, new NullSerializer(this));
		// Registering null routes Java null values to NULL output.
		register(null, new NullSerializer(this));
	}

	// Quoting

	public static String phpQuote(
			String string) {

		// Use double quotes if string contains control characters
		if (BACKSLASH_CHECKER.translate(string).contains("\\")) {
			return "\"" + DOUBLE_QUOTE_ESCAPER.translate(string) + "\"";
		} else {
			return "'" + SINGLE_QUOTE_ESCAPER.translate(string) + "'";
		}
	}

}
