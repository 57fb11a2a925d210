/*
 * Keeps, for each export unit UUID, the current PyloField entry and a history deque of up to five
 * earlier entries, and writes both as XStream XML inside a single zip entry in the data directory.
 * The first getInstance call builds the singleton, loads the file and registers save as a shutdown
 * hook. push and undo change the maps on a background thread and then save under saveLock. toMap
 * and fromMap convert between these maps and the per-field maps that PyloField encrypts and
 * decrypts, and change listeners are keyed by the same UUID.
 */
package t3.utils.pylo.cache;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.AppPaths;
import app.utils.FormatMode;
import app.utils.NamedThread;
import app.utils.XStreamFactory;
import app.utils.document.DocumentField;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.json.bson.BsonWriters;

/**
 * PyloRegistry is a singleton that records PYLO field entries and their history,
 * indexed by export unit UUID, and persists them to a registry file.
 */
public class PyloRegistry {
    /**
     * Created lazily by getInstance; clear checks it for null so that clearing never triggers a
     * load.
     */
    private static PyloRegistry instance;
    /**
     * Read by load, written by save and deleted by clear.
     */
    private static final Path registryFile = Paths.get(AppPaths.getDataDirectory().toString(), "pyloRegistry");
    /**
     * entries maps UUID to the current PyloField, histories maps UUID to a Deque of PyloField with
     * the newest at the head, and changeListeners maps UUID to one Runnable.
     */
    private Map entries;
    private Map histories;
    private Map changeListeners;

    private PyloRegistry() {
        // Each wrapper makes single calls thread-safe, but iteration and multi-step changes still
        // lock the map itself, as push, undo and toMap do.
        entries = Collections.synchronizedMap(new HashMap());
        histories = Collections.synchronizedMap(new HashMap());
        changeListeners = Collections.synchronizedMap(new HashMap());
    }

    public static PyloRegistry getInstance() {
        if (instance == null) {
            instance = new PyloRegistry();
            // The file is loaded before the shutdown hook is registered, so the hook never saves a
            // registry that has not been loaded yet.
            instance.load();
            AppInfo.addShutdownHook(instance::save);
        }
        return instance;
    }

    /**
     * A second listener for the same UUID replaces the first; push runs it only after recording a
     * changed entry.
     */
    public void addChangeListener (UUID entryId, Runnable r) {
        changeListeners.put(entryId, r);
    }

    public void removeChangeListener (UUID entryId) {
        changeListeners.remove(entryId);
    }

    /**
     * Only the current entry goes; the history for the unit stays.
     */
    public void removeEntry(UUID entryId) {
        entries.remove(entryId);
    }

    /**
     * Drops every entry and history and deletes the registry file, e.g. when the key store that
     * encrypts its values changes. The file is not loaded for this.
     */
    public static synchronized void clear() {
        if (instance != null) {
            instance.entries.clear();
            instance.histories.clear();
        }
        // The same lock as the background saves, so the file is not deleted while push or undo is
        // writing it.
        synchronized (saveLock) {
            try {
                Files.deleteIfExists(registryFile);
            } catch (Exception ex) {
                Logger.error(ex, "Failed to delete the PYLO registry");
            }
        }
    }

    /**
     * The field value is rendered as text by BsonWriters in FIELD_VALUE_ONLY mode and stamped with
     * the current time; this replaces the current entry without touching history, which changes
     * only on push.
     */
    public void putField(UUID entryId, String fieldName, DocumentField currentField, Map sqlIds) {
        StringBuilder newBuilder = new StringBuilder();
        BsonWriters.defaultRegistry().write(currentField, newBuilder, FormatMode.FIELD_VALUE_ONLY);
        PyloField entry = new PyloField(
                fieldName,
                newBuilder.toString(),
                currentField.getFieldType(),
                sqlIds
        );

        entries.put(entryId, entry);
    }

    public void putField(UUID entryId, String fieldName, DocumentField currentField) {
        putField(entryId, fieldName, currentField, null);
    }

    public void putEntry(UUID entryId, PyloField entry) {
        entries.put(entryId, entry);
    }

    public PyloField getEntry(UUID entryId) {
        return (PyloField) entries.get(entryId);
    }

    /**
     * Null until a push has recorded an entry for the unit or a loaded file had one.
     */
    public Deque getHistory(UUID entryId) {
        return (Deque) histories.get(entryId);
    }

    /**
     * Save the PYLO registry to previously determined location
     */
    private void save() {
        // The output stream creates or truncates the file; failures are only logged. The entry
        // name must match the one load checks.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(registryFile)))) {
            XStream xstream = XStreamFactory.create();
            zipOutputStream.putNextEntry(new ZipEntry("3t.pyloRegistry"));
            xstream.toXML(this.toMap(), zipOutputStream);
        } catch (Exception ex) {
            Logger.error(ex, "Failed to write to PYLO registry");
        }
    }

    /**
     * Static lock shared by push, undo and clear so that file writes and deletion happen one at a
     * time.
     */
    private static final Object saveLock = new Object();

    /**
     * Runs on a background thread, so the caller returns before the change is saved. The current
     * entry is removed and, if history has any entries, replaced by the head of history; the
     * history itself is not popped.
     */
    public void undo(UUID entryId) {
        new NamedThread(() -> {
            synchronized (entries) {
                entries.remove(entryId);
                Deque history = (Deque) histories.get(entryId);
                if (history != null && !history.isEmpty()) {
                    entries.put(entryId, (PyloField) history.getFirst());
                }
            }
            synchronized (saveLock) {
                save();
            }
        }, "PyloRegistry::flush").start();
    }

    /**
     * On a background thread, records the current entry at the front of history when it differs
     * from the newest one there, by name, value, type and lastModified only. With five entries
     * already, the oldest is dropped first: 5 becomes 4, then the push makes 5 again.
     */
    public void push(UUID entryId) {
        new NamedThread(() -> {
            Runnable listener = null;
            synchronized (entries) {
                PyloField currentEntry = (PyloField) entries.get(entryId);
                Deque history = (Deque) histories.get(entryId);
                if (history == null) {
                    history = new ArrayDeque();
                }

                PyloField oldEntry = (PyloField) history.peek();

                // With no current entry nothing is recorded, but the file is still saved below.
                if (currentEntry != null && !currentEntry.equals(oldEntry)) {
                    if (history.size() >= 5) {
                        history.removeLast();
                    }
                    history.push(currentEntry);
                    histories.put(entryId, history);

                    listener = (Runnable) changeListeners.get(entryId);
                }
            }

            // The listener is picked up under the entries lock but run after releasing it, so it
            // can call back into the registry without holding that lock.
            if (listener != null) {
                listener.run();
            }

            synchronized (saveLock) {
                save();
            }

        }, "PyloRegistry::flush").start();
    }

    private void load() {


        // A missing file means the registry starts empty and no error is shown.
        if(Files.notExists(registryFile.toAbsolutePath())) {
            Logger.info("PYLO registry file does not exist: "
                    + registryFile.toString());
            return;
        }

        XStream xstream = XStreamFactory.create();

        // The first zip entry must be named 3t.pyloRegistry; otherwise the IllegalStateException
        // is caught below, shown in an error dialog and logged, and the registry keeps whatever
        // had been read before the failure.
        try (ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(registryFile.toString())))) {
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            if (!zipEntry.getName().equals("3t.pyloRegistry")) {
                throw new IllegalStateException();
            }

            fromMap((Map)xstream.fromXML(zipInputStream));
        } catch (Exception ex) {
            MessageDialogs.showError(AppWindow.getShell(),
                    "Failed to load incremental execution registry",
                    "Unable to load file '" + registryFile + "'",
                    ex);
            Logger.error(ex, "Failed to load incremental execution registry (unable to load file)");
        }
    }


    /**
     * Convert PYLO registry to Map structure for XStreaming
     */
    private Map toMap() {
        // Layout: registryMap of UUID string to field map, and historyMap of UUID string to a list
        // of field maps. Both maps are locked while reading, and every PyloField.toMap call uses a
        // new random IV.
        final Map map = new HashMap();
        Map regMap = new HashMap();
        Map histMap = new HashMap();
        synchronized (entries) {
            synchronized (histories) {
                for (Object entryObj : entries.entrySet()) {
                    Map.Entry e = (Map.Entry) entryObj;
                    regMap.put(((UUID)e.getKey()).toString(), ((PyloField)e.getValue()).toMap());
                }

                for (Object entryObj : histories.entrySet()) {
                    Map.Entry e = (Map.Entry) entryObj;
                    List convDeque = new ArrayList();
                    // Iteration starts at the deque head, so each list is newest first; fromMap
                    // appends in list order, which rebuilds the same deque.
                    for (Object hist : (Deque)e.getValue()) {
                        convDeque.add(((PyloField)hist).toMap());
                    }
                    histMap.put(((UUID)e.getKey()).toString(), convDeque);
                }
            }
        }
        map.put("registryMap", regMap);
        map.put("historyMap", histMap);
        return map;
    }

    /**
     * Convert Map structure from XStream load to registry data
     */
    public void fromMap(Map inMap) {
        // Entries are added to the current maps rather than replacing them, and every key must
        // parse as a UUID string.
        Map regMap = (Map)inMap.get("registryMap");

        for (Object entryObj : regMap.entrySet()) {
            Map.Entry e = (Map.Entry) entryObj;
            entries.put(UUID.fromString((String)e.getKey()), PyloField.fromMap((Map)e.getValue()));
        }

        Map histMap = (Map)inMap.get("historyMap");

        for (Object entryObj : histMap.entrySet()) {
            Map.Entry e = (Map.Entry) entryObj;
            Deque convDeque = new ArrayDeque();
            for (Object hist : (List)e.getValue()) {
                convDeque.add(PyloField.fromMap((Map)hist));
            }
            histories.put(UUID.fromString((String)e.getKey()), convDeque);
        }
    }



}
