package t3.utils.shell.literals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.BsonNull;
import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import app.utils.FormatMode;
import t3.utils.codec.write.format.IndentWriter;
import t3.utils.codegen.LanguageSerializers;
import t3.utils.json.bson.ValueSerializer;
import t3.utils.y.bson.CodecRegistry;

/**
 * Writes BSON values as JavaScript literals for generated scripts: documents as object literals,
 * arrays as array literals, BSON types through the driver's classes (new ObjectID(...)), dates
 * through moment. The driver types a script uses are recorded with {@link #writeType}.
 */
public class ShellWriter extends LanguageSerializers {

    /** ISO 8601 with milliseconds and offset, the text moment() reads. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    public ShellWriter(IndentWriter context) {
        setContext(context);
        register(Document.class, new ArrayWriter(this, this, CodecRegistry.getCodec(Document.class)));
        register(ArrayList.class, new ListWriter());
        register(List.class, new ListWriter());
        register(Map.Entry.class, new EntryWriter());
        register(ObjectId.class, new ObjectIdWriter(this));
        register(Date.class, new DateWriter(this));
        register(Code.class, new CodeWriter(this));
        register(Integer.class, new IntegerWriter(this));
        register(MinKey.class, new MinKeyWriter(this));
        register(Pattern.class, new RegexWriter(this));
        register(BsonRegularExpression.class, new RegexWriter(this));
        register(Decimal128.class, new Decimal128Writer());
        register(String.class, new StringWriter());
        register(Long.class, new PlainWriter());
        register(Double.class, new PlainWriter());
        register(Boolean.class, new PlainWriter());
        register(BsonNull.class, new NullWriter(this));
        // Null has an entry of its own, so a null value is written the same way as BsonNull.
        register(null, new NullWriter(this));
    }

    /**
     * Records a type the script needs: a driver class such as "ObjectID", or a quoted module name
     * such as "\"moment\"".
     */
    public void writeType(String type) {
        addImport(type);
    }

    /** A JavaScript string literal. */
    public String quote(String text) {
        return ValueSerializer.quote(text);
    }

    public void newline(StringBuilder sb) {
        newLine(sb);
    }

    /** A database or collection name made safe to put between double quotes. */
    public static String escapeName(String name) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // aren't doubled again. For example, a"b\c becomes a\"b\\c. A null name gives "".
        return name == null ? "" : name.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * "key": value; in a sort clause, which is written as a list to keep its order, a
     * ["key", value] pair.
     */
    private class EntryWriter extends ValueSerializer {
        @Override
        public void write(Object value, StringBuilder sb, FormatMode mode) {
            Map.Entry entry = (Map.Entry) value;
            // A sort keeps its keys in order as a list of pairs: {a: 1, b: -1} becomes ["a", 1]
            // and ["b", -1]. String.valueOf turns a null key into "null".
            if (mode == FormatMode.SORT_CLAUSE) {
                append(sb, "[" + quote(String.valueOf(entry.getKey())) + ", ");
                ShellWriter.this.write(entry.getValue(), sb, mode);
                append(sb, "]");
            } else {
                append(sb, quote(String.valueOf(entry.getKey())) + ": ");
                ShellWriter.this.write(entry.getValue(), sb, mode);
            }
        }
    }

    /** [a, b], one element a line. */
    private class ListWriter extends ValueSerializer {
        @Override
        public void write(Object value, StringBuilder sb, FormatMode mode) {
            List list = (List) value;
            append(sb, "[");
            // An empty list stays "[]" on one line; otherwise each element gets its own indented
            // line.
            if (!list.isEmpty()) {
                indent();
                newline(sb);
            }
            for (int i = 0; i < list.size(); i++) {
                ShellWriter.this.write(list.get(i), sb, mode);
                // A comma follows every element except the last.
                if (i < list.size() - 1) {
                    append(sb, ",");
                    newline(sb);
                }
            }
            if (!list.isEmpty()) {
                outdent();
                newline(sb);
            }
            append(sb, "]");
        }
    }

    private class StringWriter extends ValueSerializer {
        @Override
        public void write(Object value, StringBuilder sb, FormatMode mode) {
            append(sb, quote((String) value));
        }
    }

    private class Decimal128Writer extends ValueSerializer {
        @Override
        public void write(Object value, StringBuilder sb, FormatMode mode) {
            // The type is recorded first so the script brings Decimal128 in. The value goes
            // through its decimal string, so no digits are lost to a JavaScript number.
            writeType("Decimal128");
            append(sb, "Decimal128.fromString(" + quote(value.toString()) + ")");
        }
    }

    /** Numbers and booleans, whose Java text is valid JavaScript. */
    private static class PlainWriter extends ValueSerializer {
        @Override
        public void write(Object value, StringBuilder sb, FormatMode mode) {
            // Java's text for these reads as the same JavaScript literal, e.g. 1.5E10 or true.
            append(sb, String.valueOf(value));
        }
    }
}
