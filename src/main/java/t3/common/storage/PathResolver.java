package t3.common.storage;

import java.io.File;

/**
 * Turns a name into the file where the value of that name is kept.
 */
public interface PathResolver {

    /**
     * @return The file for the name, or {@code null} when this location can't be used here
     */
    File resolve(String name);
}
