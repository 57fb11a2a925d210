/*
 * Presents a registry-backed value source as a Store that can only be read. Reads delegate to
 * RegistryPolicy.getJoinedString, writes and deletes always fail with IOException, and find always
 * returns an empty Optional.
 */
package t3.common.c.e.filecache;

import java.io.IOException;
import java.util.Optional;

import t3.common.storage.Store;
import t3.utils.registry.RegistryPolicy;

public class ReadOnlyStorageLocation implements Store {
    @Override
    public String read(String s) {
        return RegistryPolicy.getJoinedString(s);
    }

    @Override
    public void write(String s, String s1) throws IOException {
        throw new IOException("Location is not writable");
    }

    @Override
    public void delete(String s) throws IOException {
        throw new IOException("Location is not writable");
    }

    @Override
    public Optional find(String s) {
        return Optional.empty();
    }

    @Override
    public String toString() {
        return this.getClass().getName();
    }
}
