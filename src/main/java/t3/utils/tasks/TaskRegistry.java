package t3.utils.tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

/**
 * The running background tasks, each under the key (a view state) it was started for, so that a
 * view can ask whether its task is done and all can be stopped when the application closes.
 */
public final class TaskRegistry {

    private static final Map<Object, Future> TASKS = new ConcurrentHashMap<>();

    private TaskRegistry() {
    }

    /**
     * Keeps the future under the key; a finished entry is dropped when the next one is added.
     *
     * @param task the running task, for logging (may be null)
     */
    public static void register(Object key, Future future, Object task) {
        // Pruning happens only here, so finished futures stay until the next registration. A new
        // future under an existing key replaces the old one without cancelling it.
        TASKS.values().removeIf(Future::isDone);
        TASKS.put(key, future);
        Logger.debug("Registered task {} ({} running)", task == null ? future : task, TASKS.size());
    }

    /**
     * True when no task is registered under the key, or its task has ended.
     */
    public static boolean isDone(Object key) {
        Future future = TASKS.get(key);
        return future == null || future.isDone();
    }

    /**
     * Cancels every registered task, interrupting those that run.
     */
    public static void shutdown() {
        // After this the map is empty, so isDone is true for every key.
        TASKS.values().forEach(f -> f.cancel(true));
        TASKS.clear();
    }
}
