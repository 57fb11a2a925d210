/*
 * Keeps a key-value map in memory and writes it to a file through MapFileStorage after each
 * change. The constructor creates the file if it is absent and loads any contents. put and remove
 * change the in-memory map first and then write a snapshot of the whole map. If the write reports
 * failure, they roll the change back and throw. Subclasses change how entries are read in and
 * written out by overriding load and snapshot.
 */
package t3.eldanex.gui.store;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pmw.tinylog.Logger;

import app.utils.MapFileStorage;

public class FileStore extends MapStore {
    protected final MapFileStorage storage;
    protected final Path file;

    public FileStore(final MapFileStorage storage, final Path file) throws Exception {
        this.storage = storage;
        this.file = file;
        // init runs inside this constructor, so a subclass's overridden load runs before the
        // subclass constructor body.
        init();
    }

    private void init() throws Exception {
        createFileIfMissing();
        entries = new ConcurrentHashMap();
        // A zero-length file leaves the store empty without calling read.
        if (file.toFile().length() == 0) {
            return;
        }
        // A null result from read also leaves the store empty. Otherwise the file is read a second
        // time for the actual load.
        if (this.storage.read(this.file) == null){
            return;
        }
        load(this.storage.read(this.file));
    }

    protected void load(final Map readEntries) throws Exception {
        for (Object o : readEntries.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            entries.put(entry.getKey(), entry.getValue());
        }
    }

    private void createFileIfMissing() throws Exception {
        if (!file.toFile().exists()) {
            try {
                storage.write(file, new ConcurrentHashMap());
            } catch (Exception e) {
                Logger.error("Unable to create file " + file.toAbsolutePath() + ".", e);
                throw new Exception("Unable to create file " + file.toAbsolutePath() + ".", e);
            }
        }
    }

    @Override
    public void put(final String key, final Object val) throws Exception {
        // The previous value is kept so that a failed write can put the map back as it was before
        // this call.
        Object backup = entries.get(key);
        entries.put(key, val);
        // Only a false return from write triggers the rollback. An exception thrown by write
        // propagates with the new value still in the map.
        if (!storage.write(file, snapshot())) {
            if (backup != null) {
                entries.put(key, backup);
            } else {
                entries.remove(key);
            }
            String errorMsg = "Failed to save to " + file.toAbsolutePath();
            Logger.error(errorMsg);
            throw new Exception(errorMsg);
        }
    }

    @Override
    public void remove(final String key) throws Exception {
        // Removing a key that is not present is logged at debug level and returns without writing.
        if (!entries.containsKey(key)) {
            final String message = "Cannot remove from the repository because key-value pair for the given key not found.";
            Logger.debug(message);
            return;
        }

        Object backup = entries.get(key);
        entries.remove(key);
        if (!storage.write(file, snapshot())) {
            if (backup != null) {
                entries.put(key, backup);
            }
            String errorMsg = "Failed to remove from " + file.toAbsolutePath();
            Logger.error(errorMsg);
            throw new Exception(errorMsg);
        }
    }

    /**
     * Copies entries so the write works on a fixed map while other threads keep using the live
     * one.
     */
    protected Map snapshot() {
        return new ConcurrentHashMap(entries);
    }

}
