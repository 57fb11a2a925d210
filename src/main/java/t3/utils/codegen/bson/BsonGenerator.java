package t3.utils.codegen.bson;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.utils.FormatMode;
import t3.utils.codec.write.format.IndentWriter;
import t3.utils.codec.write.value.ValueWriter;
import t3.utils.codegen.LanguageSerializers;
import t3.utils.codegen.java.JavaGenerator;
import t3.utils.json.bson.ValueSerializer;

/**
 * Generates the Java code of {@link JavaGenerator}, with each document given as its Extended
 * JSON text: BsonDocument.parse("{...}").
 */
public class BsonGenerator extends JavaGenerator {

    @Override
    public String getName() {
        return "Java (BSON)";
    }

    @Override
    protected ValueWriter createSerializer(IndentWriter writer) {
        return new BsonConverter(writer);
    }

    /** Documents as BsonDocument.parse(json), lists as Arrays.asList(...), text as Java strings. */
    private static class BsonConverter extends LanguageSerializers {

        BsonConverter(IndentWriter context) {
            setContext(context);
            register(Document.class, new ValueSerializer() {
                @Override
                public void write(Object value, StringBuilder sb, FormatMode mode) {
                    addImport("org.bson.BsonDocument");
                    append(sb, "BsonDocument.parse(" + javaString(((Document) value).toJson(
                            JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build())) + ")");
                }
            });
            ValueSerializer list = new ValueSerializer() {
                @Override
                public void write(Object value, StringBuilder sb, FormatMode mode) {
                    addImport("java.util.Arrays");
                    List items = (List) value;
                    append(sb, "Arrays.asList(");
                    indent();
                    for (int i = 0; i < items.size(); i++) {
                        newLine(sb);
                        BsonConverter.this.write(items.get(i), sb, mode);
                        if (i < items.size() - 1) {
                            append(sb, ",");
                        }
                    }
                    outdent();
                    append(sb, ")");
                }

                @Override
                protected void newLine(StringBuilder sb) {
                    BsonConverter.this.newLine(sb);
                }
            };
            register(java.util.ArrayList.class, list);
            register(List.class, list);
            register(String.class, new ValueSerializer() {
                @Override
                public void write(Object value, StringBuilder sb, FormatMode mode) {
                    append(sb, javaString((String) value));
                }
            });
            register(Object.class, new ValueSerializer() {
                @Override
                public void write(Object value, StringBuilder sb, FormatMode mode) {
                    addImport("org.bson.BsonDocument");
                    append(sb, "BsonDocument.parse(" + javaString(new Document("v", value).toJson(
                            JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build())) + ").get(\"v\")");
                }
            });
        }

        private static String javaString(String s) {
            return "\"" + StringEscapeUtils.escapeJava(s) + "\"";
        }
    }
}
