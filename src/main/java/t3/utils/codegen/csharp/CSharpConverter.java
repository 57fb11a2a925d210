package t3.utils.codegen.csharp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import app.utils.FormatMode;
import app.utils.RegexFlags;
import t3.utils.codec.write.format.IndentWriter;
import t3.utils.codegen.LanguageSerializers;
import t3.utils.json.bson.ValueSerializer;

/**
 * Writes BSON values as C# expressions for the MongoDB .NET driver: documents as BsonDocument
 * collection initializers, arrays as BsonArray, BSON types through their Bson classes.
 */
class CSharpConverter extends LanguageSerializers {

    /**
     * Each Java type maps to the writer for its C# form. Null values use the writer registered
     * under null, and types with no writer of their own fall back to the Object entry.
     */
    CSharpConverter(IndentWriter context) {
        setContext(context);
        register(Document.class, new DocumentWriter());
        register(ArrayList.class, new ListWriter());
        register(List.class, new ListWriter());
        register(String.class, new Writer(v -> csString((String) v)));
        register(Integer.class, new Writer(String::valueOf));
        // The L suffix makes C# read the value as a long, so it becomes BsonInt64 even when small:
        // 5 is written as 5L.
        register(Long.class, new Writer(v -> v + "L"));
        register(Double.class, new Writer(v -> {
            Double d = (Double) v;
            // C# has no literal for NaN or the infinities. Any other Double.toString text, such as
            // 1.0 or 1.0E10, is a valid C# double literal.
            return d.isNaN() ? "double.NaN" : d.isInfinite() ? (d > 0 ? "double.PositiveInfinity" : "double.NegativeInfinity") : d.toString();
        }));
        register(Boolean.class, new Writer(v -> ((Boolean) v) ? "true" : "false"));
        register(ObjectId.class, new Writer(v -> "new ObjectId(" + csString(((ObjectId) v).toHexString()) + ")"));
        // The date becomes milliseconds since the epoch, for example new BsonDateTime(0L).
        register(Date.class, new Writer(v -> "new BsonDateTime(" + ((Date) v).getTime() + "L)"));
        register(Pattern.class, new Writer(v -> "new BsonRegularExpression(" + csString(((Pattern) v).pattern()) + ", "
                + csString(RegexFlags.toFlagString(((Pattern) v).flags())) + ")"));
        register(BsonRegularExpression.class, new Writer(v -> "new BsonRegularExpression("
                + csString(((BsonRegularExpression) v).getPattern()) + ", " + csString(((BsonRegularExpression) v).getOptions()) + ")"));
        // The value goes through its string form, so its exact decimal digits are kept instead of
        // passing through a double.
        register(Decimal128.class, new Writer(v -> "new BsonDecimal128(Decimal128.Parse(" + csString(v.toString()) + "))"));
        // Seconds first, then the increment.
        register(BsonTimestamp.class, new Writer(v -> "new BsonTimestamp(" + ((BsonTimestamp) v).getTime() + ", " + ((BsonTimestamp) v).getInc() + ")"));
        register(MinKey.class, new Writer(v -> "BsonMinKey.Value"));
        register(MaxKey.class, new Writer(v -> "BsonMaxKey.Value"));
        register(null, new Writer(v -> "BsonNull.Value"));
        // Anything else is rebuilt from its Extended JSON.
        register(Object.class, new Writer(v -> "BsonDocument.Parse(" + csString(new Document("v", v).toJson()) + ")[\"v\"]"));
    }

    /** A C# string literal. */
    static String csString(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c > 0x7e) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    /**
     * One expression per value, produced by the given function.
     */
    private static class Writer extends ValueSerializer {
        private final Function<Object, String> format;

        Writer(Function<Object, String> format) {
            this.format = format;
        }

        @Override
        public void write(Object value, StringBuilder sb, FormatMode mode) {
            append(sb, format.apply(value));
        }
    }

    /** new BsonDocument { { "k", v }, ... }, one entry a line. */
    private class DocumentWriter extends ValueSerializer {
        @Override
        public void write(Object value, StringBuilder sb, FormatMode mode) {
            Document document = (Document) value;
            // An empty document is a plain constructor call, with no brace lines.
            if (document.isEmpty()) {
                append(sb, "new BsonDocument()");
                return;
            }
            append(sb, "new BsonDocument");
            // The opening brace goes on its own line at the current indent.
            CSharpConverter.this.newLine(sb);
            append(sb, "{");
            indent();
            // This counts the entries so there is no comma after the last one. With 3 entries, the
            // first two get a comma.
            int i = 0;
            for (Map.Entry<String, Object> entry : document.entrySet()) {
                CSharpConverter.this.newLine(sb);
                append(sb, "{ " + csString(entry.getKey()) + ", ");
                // Values go back through the converter, so nested documents and lists use the same
                // writers and indent.
                CSharpConverter.this.write(entry.getValue(), sb, mode);
                append(sb, " }" + (++i < document.size() ? "," : ""));
            }
            // The indent drops before the line break, so the closing brace lines up with "new
            // BsonDocument".
            outdent();
            CSharpConverter.this.newLine(sb);
            append(sb, "}");
        }
    }

    /** new BsonArray { a, b }, one element a line. */
    private class ListWriter extends ValueSerializer {
        @Override
        public void write(Object value, StringBuilder sb, FormatMode mode) {
            List list = (List) value;
            // An empty array is a plain constructor call, with no brace lines.
            if (list.isEmpty()) {
                append(sb, "new BsonArray()");
                return;
            }
            append(sb, "new BsonArray");
            CSharpConverter.this.newLine(sb);
            append(sb, "{");
            indent();
            for (int i = 0; i < list.size(); i++) {
                CSharpConverter.this.newLine(sb);
                CSharpConverter.this.write(list.get(i), sb, mode);
                // Commas go between elements only.
                if (i < list.size() - 1) {
                    append(sb, ",");
                }
            }
            outdent();
            CSharpConverter.this.newLine(sb);
            append(sb, "}");
        }
    }
}
