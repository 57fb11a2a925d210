package t3.utils.store;

import java.io.IOException;

/**
 * Where a store's serialized bytes are kept.
 */
public interface ByteStorage {
    void write(byte[] bytes) throws IOException;

    /**
     * Returns the stored bytes for the store's serializer to read back.
     */
    byte[] read() throws IOException;
}
