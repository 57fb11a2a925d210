package app.utils;

import com.mongodb.AggregationOptions;
import org.bson.BsonValue;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * Turns values and aggregation options into indented JSON text (tab-indented, relaxed mode), as
 * the pipeline views show them.
 */
public final class JsonFormatter {

    private static final JsonWriterSettings INDENTED = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED)
            .indent(true).indentCharacters("\t").build();

    private JsonFormatter() {
    }

    /** The value as indented JSON; each line after the first is indented by indentLevel more tabs. */
    public static String toJson(Object value, int indentLevel) {
        // The value is written as a field of a wrapper document, then cut out of it.
        String json = new Document("v", value).toJson(INDENTED);
        String text = json.substring(json.indexOf(':') + 1, json.lastIndexOf('}')).strip()
                .replace("\n\t", "\n");
        // A negative level counts as 0.
        return text.replace("\n", "\n" + "\t".repeat(Math.max(0, indentLevel)));
    }

    /** The options of an aggregation, with the hint when there is one, as one indented JSON document. */
    public static String formatOptions(AggregationOptions options, BsonValue hint) {
        Document document = FieldLookup.optionsToDocument(options);
        if (hint != null) {
            // Any "hint" already among the option fields is replaced by this one.
            document.put("hint", hint);
        }
        return document.toJson(INDENTED);
    }
}
