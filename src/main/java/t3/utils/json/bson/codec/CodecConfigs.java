package t3.utils.json.bson.codec;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

/**
 * The two codec configurations the writer registries are built on: shell syntax and extended JSON.
 */
public final class CodecConfigs {

    /**
     * Each configuration is built once and shared, so callers always get the same instance. The
     * default one uses shell syntax.
     */
    private static final CodecConfig DEFAULT = new CodecConfig(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build());
    private static final CodecConfig EXTENDED = new CodecConfig(JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build());

    private CodecConfigs() {
    }

    public static CodecConfig defaultConfig() {
        return DEFAULT;
    }

    public static CodecConfig extendedConfig() {
        return EXTENDED;
    }
}
