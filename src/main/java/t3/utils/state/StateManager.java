package t3.utils.state;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.XStreamFactory;

/**
 * Saves the session's state in the state folder and reads it back at the next start. While
 * started, the state is saved every minute; {@link #stop()} saves it a last time.
 */
public final class StateManager {

    static final String STATE_FILE = "session.xml";
    private static final long SAVE_INTERVAL_SECONDS = 60;

    /**
     * Only read and written inside the synchronized static methods.
     */
    private static StateManager instance;

    private final Path folder;
    private boolean restoreFailed;
    private ScheduledExecutorService saver;
    private ScheduledFuture<?> saveTask;

    private StateManager(Path folder) {
        this.folder = folder;
    }

    /**
     * Reads the saved state from the folder; a state that cannot be read is noted
     * ({@link #hasRestoreFailed()}) and the session starts empty.
     */
    public static synchronized void initialize(Path folder) {
        // Replaces any earlier manager, including an in-memory one from getInstance.
        instance = new StateManager(folder);
        instance.load();
    }

    /**
     * The manager; without {@link #initialize(Path)}, one that keeps the state in memory only.
     */
    public static synchronized StateManager getInstance() {
        if (instance == null) {
            instance = new StateManager(null);
        }
        return instance;
    }

    public boolean hasRestoreFailed() {
        return restoreFailed;
    }

    private void load() {
        Path file = folder == null ? null : folder.resolve(STATE_FILE);
        // A missing file means an empty session, not a failed restore.
        if (file == null || !Files.isRegularFile(file)) {
            return;
        }
        try (InputStream in = Files.newInputStream(file)) {
            // The file must hold a list; anything else fails the cast and counts as a failed
            // restore.
            StateStore.getInstance().load((List<?>) XStreamFactory.fromXML(in));
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Cannot read the saved session state {}", file);
            restoreFailed = true;
            // Cleared so a partly loaded state does not remain.
            StateStore.getInstance().clear();
        }
    }

    /**
     * Writes the state to the state folder, replacing the file only once it is complete.
     */
    public synchronized void save() {
        // A manager without a folder never writes.
        if (folder == null) {
            return;
        }
        try {
            Files.createDirectories(folder);
            // The temporary file sits in the same folder, so the move stays on one file system and
            // the old file stays whole until the new one is complete.
            Path temp = Files.createTempFile(folder, "session", ".tmp");
            try (OutputStream out = Files.newOutputStream(temp)) {
                XStreamFactory.toXML(StateStore.getInstance().toMaps(), out);
            }
            Files.move(temp, folder.resolve(STATE_FILE), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Cannot save the session state");
        }
    }

    /**
     * Forgets the saved state, in memory and on disk.
     */
    public synchronized void clear() {
        StateStore.getInstance().clear();
        if (folder != null) {
            try {
                Files.deleteIfExists(folder.resolve(STATE_FILE));
            } catch (IOException e) {
                Logger.error(e, "Cannot delete the saved session state");
            }
        }
    }

    /**
     * Starts saving the state every minute.
     */
    public synchronized void start() {
        // A second call keeps the one schedule already running.
        if (saver == null) {
            saver = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new NamedThread(r, "StateManager");
                // A daemon thread does not keep the program running; stop() does the last save.
                t.setDaemon(true);
                return t;
            });
            // The first save comes a minute after start, then a minute after each save ends.
            saveTask = saver.scheduleWithFixedDelay(this::save, SAVE_INTERVAL_SECONDS, SAVE_INTERVAL_SECONDS, TimeUnit.SECONDS);
        }
    }

    /**
     * Stops the periodic saving and saves the state a last time.
     */
    public synchronized void stop() {
        if (saver != null) {
            // A save already running is allowed to finish.
            saveTask.cancel(false);
            saver.shutdown();
            saver = null;
        }
        save();
    }
}
