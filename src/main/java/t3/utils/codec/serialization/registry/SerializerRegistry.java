package t3.utils.codec.serialization.registry;

import t3.utils.json.bson.BsonWriters;
import t3.utils.json.bson.WriterRegistry;

/**
 * Hands out the shared default writer registry (shell syntax).
 */
public final class SerializerRegistry {

    private static final WriterRegistry DEFAULT = BsonWriters.defaultRegistry();

    private SerializerRegistry() {
    }

    public static WriterRegistry getDefaultSerializer() {
        return DEFAULT;
    }
}
