package t3.utils.codegen.python;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.text.translate.CharSequenceTranslator;
import org.apache.commons.text.translate.CodePointTranslator;
import org.apache.commons.text.translate.JavaUnicodeEscaper;
import org.apache.commons.text.translate.LookupTranslator;
import org.bson.BsonNull;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import app.utils.FormatMode;
import t3.utils.codec.write.format.IndentWriter;
import t3.utils.codegen.LanguageSerializers;
import t3.utils.json.bson.ValueSerializer;
import t3.utils.y.bson.CodecRegistry;

/**
 * Writes BSON values as Python (pymongo) literals: documents as dicts, arrays as lists, BSON
 * types through the bson package, whose imports are recorded for the script header.
 */
class PythonConverter extends LanguageSerializers {

    /** Date text that DateTimeSerializer splits into the strptime part and a +hhmm offset. */
    static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS000Z");

    private static final CharSequenceTranslator stringEscaper = new LookupTranslator(Map.of(
            "\"", "\\\"",
            "\\", "\\\\",
            "\n", "\\n",
            "\r", "\\r",
            "\t", "\\t",
            "\b", "\\b",
            "\f", "\\f"))
            .with(new CodePointTranslator() {
                @Override
                public boolean translate(int codePoint, Writer writer) throws IOException {
                    if (codePoint <= 0xFFFF) {
                        return false;
                    }
                    writer.write(String.format("\\U%08X", codePoint));
                    return true;
                }
            }, JavaUnicodeEscaper.outsideOf(32, 127));

    PythonConverter(IndentWriter context) {
        setContext(context);
        register(Document.class, new CollectionSerializer(this, this, CodecRegistry.getCodec(Document.class)));
        register(ArrayList.class, new ListSerializer());
        register(List.class, new ListSerializer());
        register(Map.Entry.class, new EntryPairSerializer(this, this));
        register(CodeWScope.class, new CodeWithScopeSerializer(this, this));
        register(CodeWithScope.class, new CodeWithScopeSerializer(this, this));
        register(Pattern.class, new RegexSerializer(this));
        register(BsonRegularExpression.class, new RegexSerializer(this));
        register(ObjectId.class, new ObjectIdSerializer(this));
        register(Date.class, new DateTimeSerializer(this));
        register(BsonTimestamp.class, new TimestampSerializer(this));
        register(MinKey.class, new MinKeySerializer(this));
        register(Decimal128.class, new Decimal128Serializer(this));
        register(Integer.class, new IntegerSerializer(this));
        register(Long.class, new PlainSerializer());
        register(String.class, new StringSerializer(this));
        register(Code.class, new CodeSerializer(this));
        register(Double.class, new DoubleSerializer(this));
        register(Boolean.class, new BooleanSerializer(this));
        register(BsonNull.class, new NoneSerializer());
        register(null, new NoneSerializer());
    }

    /** A Python string literal, escaped. */
    String toPythonString(String s) {
        return "\"" + stringEscaper.translate(s) + "\"";
    }

    /** A Python string literal for text such as ids and option letters. */
    String toPythonStringLiteral(String s) {
        return toPythonString(s);
    }

    /** Python lists: [a, b], one element a line. */
    private class ListSerializer extends ValueSerializer {
        @Override
        public void write(Object o, StringBuilder b, FormatMode mode) {
            List list = (List) o;
            append(b, "[");
            if (!list.isEmpty()) {
                indent();
                newLine(b);
            }
            for (int i = 0; i < list.size(); i++) {
                PythonConverter.this.write(list.get(i), b, mode);
                if (i < list.size() - 1) {
                    append(b, ",");
                    newLine(b);
                }
            }
            if (!list.isEmpty()) {
                outdent();
                newLine(b);
            }
            append(b, "]");
        }

        @Override
        protected void newLine(StringBuilder b) {
            PythonConverter.this.newLine(b);
        }
    }

    /** Python's null. */
    private static class NoneSerializer extends ValueSerializer {
        @Override
        public void write(Object o, StringBuilder b, FormatMode mode) {
            append(b, "None");
        }
    }

    /** Values whose Java text is valid Python, e.g. longs. */
    private static class PlainSerializer extends ValueSerializer {
        @Override
        public void write(Object o, StringBuilder b, FormatMode mode) {
            append(b, String.valueOf(o));
        }
    }
}
