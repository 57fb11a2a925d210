package app.compare.ui;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t3.utils.ar.tabs.EditorContainer;

/**
 * What a Data Compare &amp; Sync session hands its comparisons to: the window opens a results tab
 * for each comparison of a session, and the results tabs run their comparisons on its executor.
 */
public abstract class TaskContext {

    /** Runs the comparisons off the UI thread, each on a daemon thread of its own. */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Comparison");
        // Daemon threads, so a running comparison never keeps the JVM alive on exit.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Opens a results tab in the editors for each comparison of the session, with the connections
     * (of the given source and target lists) that the comparison names.
     */
    public abstract void compareAll(List sources, List targets, DataCompareSession session, EditorContainer editors);

    /**
     * As {@link #compareAll(List, List, DataCompareSession, EditorContainer)}; the tabs are titled
     * with the label and time (when the label is not empty) and added to the editors only when
     * addTab is set.
     */
    public abstract void compareAll(List sources, List targets, DataCompareSession session, EditorContainer editors,
            boolean addTab, String label, Instant time);

    /** Puts the window back into its list view after a session's tabs are opened. */
    public abstract void resetView();

    /** Where the results tabs run their comparisons. */
    public Executor getExecutor() {
        // One executor is shared by every context, since it is static.
        return EXECUTOR;
    }
}
