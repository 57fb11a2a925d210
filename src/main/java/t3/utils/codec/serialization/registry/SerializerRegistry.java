package t3.utils.codec.serialization.registry;

import t3.utils.json.bson.BsonWriters;
import t3.utils.json.bson.ValueSerializer2;

/**
 * Hands out the shared default writer registry (shell syntax).
 */
public final class SerializerRegistry {

    /**
     * Built once when the class loads; every caller gets this same instance.
     */
    private static final ValueSerializer2 DEFAULT = BsonWriters.defaultRegistry();

    private SerializerRegistry() {
    }

    public static ValueSerializer2 getDefaultSerializer() {
        return DEFAULT;
    }
}
