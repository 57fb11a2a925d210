package t3.utils.codegen.java;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.Code;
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
 * Writes BSON values as Java expressions for the MongoDB Java driver: documents as
 * new Document().append(...) chains, arrays as Arrays.asList(...), BSON types through their
 * classes. The classes used are recorded as imports.
 */
class JavaConverter extends LanguageSerializers {

    JavaConverter(IndentWriter context) {
        setContext(context);
        register(Document.class, new DocumentWriter());
        register(java.util.ArrayList.class, new ListWriter());
        register(List.class, new ListWriter());
        register(String.class, new Writer(v -> javaString((String) v)));
        register(Integer.class, new Writer(String::valueOf));
        // Without the L suffix, values outside the int range would not compile: 5000000000 is
        // written as 5000000000L.
        register(Long.class, new Writer(v -> v + "L"));
        register(Double.class, new Writer(v -> {
            Double d = (Double) v;
            // Double.toString always includes a decimal point or an exponent, such as 1.0, so Java
            // reads the text as a double. NaN and the infinities need named constants.
            return d.isNaN() ? "Double.NaN" : d.isInfinite() ? (d > 0 ? "Double.POSITIVE_INFINITY" : "Double.NEGATIVE_INFINITY") : d.toString();
        }));
        register(Boolean.class, new Writer(String::valueOf));
        // The import is recorded as a side effect of writing the value.
        register(ObjectId.class, new Writer(v -> use("org.bson.types.ObjectId", "new ObjectId(" + javaString(((ObjectId) v).toHexString()) + ")")));
        // The date becomes milliseconds since the epoch.
        register(Date.class, new Writer(v -> use("java.util.Date", "new Date(" + ((Date) v).getTime() + "L)")));
        register(Pattern.class, new Writer(v -> use("org.bson.BsonRegularExpression", "new BsonRegularExpression("
                + javaString(((Pattern) v).pattern()) + ", " + javaString(RegexFlags.toFlagString(((Pattern) v).flags())) + ")")));
        register(BsonRegularExpression.class, new Writer(v -> use("org.bson.BsonRegularExpression", "new BsonRegularExpression("
                + javaString(((BsonRegularExpression) v).getPattern()) + ", " + javaString(((BsonRegularExpression) v).getOptions()) + ")")));
        // Parsing from the string keeps the exact decimal digits.
        register(Decimal128.class, new Writer(v -> use("org.bson.types.Decimal128", "Decimal128.parse(" + javaString(v.toString()) + ")")));
        register(Code.class, new Writer(v -> use("org.bson.types.Code", "new Code(" + javaString(((Code) v).getCode()) + ")")));
        register(BsonTimestamp.class, new Writer(v -> use("org.bson.BsonTimestamp",
                "new BsonTimestamp(" + ((BsonTimestamp) v).getTime() + ", " + ((BsonTimestamp) v).getInc() + ")")));
        register(MinKey.class, new Writer(v -> use("org.bson.types.MinKey", "new MinKey()")));
        register(MaxKey.class, new Writer(v -> use("org.bson.types.MaxKey", "new MaxKey()")));
        // A null value is written as the Java null literal.
        register(null, new Writer(v -> "null"));
        // Anything else is rebuilt from its Extended JSON.
        register(Object.class, new Writer(v -> use("org.bson.Document", "Document.parse("
                + javaString(new Document("v", v).toJson()) + ").get(\"v\")")));
    }

    static String javaString(String s) {
        // Quotes, backslashes and control characters are escaped by commons-text.
        return "\"" + StringEscapeUtils.escapeJava(s) + "\"";
    }

    /**
     * Records the import and returns the code unchanged, so it can wrap any expression.
     */
    private String use(String importName, String code) {
        addImport(importName);
        return code;
    }

    /** A value written as one expression. */
    private static class Writer extends ValueSerializer {
        private final java.util.function.Function<Object, String> format;

        Writer(java.util.function.Function<Object, String> format) {
            this.format = format;
        }

        @Override
        public void write(Object value, StringBuilder sb, FormatMode mode) {
            append(sb, format.apply(value));
        }
    }

    /** new Document().append("k", v)..., one entry a line. */
    private class DocumentWriter extends ValueSerializer {
        @Override
        public void write(Object value, StringBuilder sb, FormatMode mode) {
            // The import is recorded whenever a document is written.
            addImport("org.bson.Document");
            append(sb, "new Document()");
            // Each .append line sits one level deeper than "new Document()". An empty document
            // stays "new Document()".
            indent();
            for (Map.Entry<String, Object> entry : ((Document) value).entrySet()) {
                newLine(sb);
                append(sb, ".append(" + javaString(entry.getKey()) + ", ");
                JavaConverter.this.write(entry.getValue(), sb, mode);
                append(sb, ")");
            }
            outdent();
        }

        /**
         * Line breaks go through the converter, which holds the indent.
         */
        @Override
        protected void newLine(StringBuilder sb) {
            JavaConverter.this.newLine(sb);
        }
    }

    /** Arrays.asList(a, b), one element a line. */
    private class ListWriter extends ValueSerializer {
        @Override
        public void write(Object value, StringBuilder sb, FormatMode mode) {
            addImport("java.util.Arrays");
            List list = (List) value;
            // An empty list is written as "Arrays.asList()".
            append(sb, "Arrays.asList(");
            indent();
            for (int i = 0; i < list.size(); i++) {
                JavaConverter.this.newLine(sb);
                JavaConverter.this.write(list.get(i), sb, mode);
                if (i < list.size() - 1) {
                    append(sb, ",");
                }
            }
            // The closing parenthesis follows the last element on its line, not on a line of its
            // own.
            outdent();
            append(sb, ")");
        }
    }
}
