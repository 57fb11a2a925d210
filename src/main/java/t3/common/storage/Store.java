package t3.common.storage;

import java.io.IOException;
import java.util.Optional;

/**
 * A place that keeps string values under names.
 */
public interface Store {

    /**
     * @return The value kept under the name, or {@code null} for none
     */
    String read(String name);

    /**
     * May throw IOException on failure. read, by contrast, reports a missing value as null.
     */
    void write(String name, String value) throws IOException;

    /**
     * Also declared to throw IOException.
     */
    void delete(String name) throws IOException;

    /**
     * @return Where the value of the name is kept, if this store keeps it anywhere
     */
    Optional find(String name);
}
