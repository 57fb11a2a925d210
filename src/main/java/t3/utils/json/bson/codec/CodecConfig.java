package t3.utils.json.bson.codec;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;

/**
 * The driver's JSON output settings that a writer registry falls back on for values it has no
 * writer of its own for.
 */
public class CodecConfig {

    private final JsonWriterSettings settings;

    public CodecConfig(JsonWriterSettings settings) {
        this.settings = settings;
    }

    public JsonWriterSettings getSettings() {
        return settings;
    }

    /** The value as the driver writes it under these settings. */
    public String encode(Object value) {
        // The driver writes JSON only for whole documents, so the value is wrapped under the key
        // "v" and written with these settings.
        String json = new Document("v", value).toJson(settings);
        // {"v": ...} : cut the wrapper off
        int start = json.indexOf(':') + 1;
        // The text runs from after the first colon to the last brace. The key "v" holds no colon,
        // so {"v": 5} gives 5.
        return json.substring(start, json.lastIndexOf('}')).trim();
    }
}
