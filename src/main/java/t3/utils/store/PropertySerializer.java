package t3.utils.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a store's entries to a stream and reads them back.
 */
public abstract class PropertySerializer {

    /**
     * Read with the same serializer that wrote, since JSON and XML are different formats.
     */
    public abstract void writeTo(StoreBase store, OutputStream stream) throws IOException;

    public abstract void readFrom(StoreBase store, InputStream stream) throws IOException;

    /**
     * The serializer of stores that are kept in memory: JSON.
     */
    public static PropertySerializer defaultSerializer() {
        // Each call returns a new instance.
        return new JsonPropertySerializer();
    }

    /**
     * The serializer of stores that are kept in files: XML.
     */
    public static PropertySerializer fileSerializer() {
        return new XmlPropertySerializer();
    }
}
