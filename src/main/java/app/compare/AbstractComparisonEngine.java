/*
 * Shared base for comparison engines: it keeps the listener list and fans out start, status, range
 * and finish events to it, while a ProgressUpdater thread polls the progress fields that
 * subclasses set through updateProgress. startProgressUpdater should run before work begins and
 * notifyFinished at the end, which stops the poller.
 */
package app.compare;

import java.util.ArrayList;
import java.util.List;

import app.comparison.ComparisonSettings;
import app.utils.NamedThread;

public abstract class AbstractComparisonEngine implements ComparisonEngine {

    List listeners = new ArrayList<DiffListener>();
    private ProgressUpdater progressUpdater = null;
    // Volatile because this value is set in a different thread.
    volatile long progressDone = 0L;
    /**
     * -1 marks no total yet; ProgressUpdater reports nothing until updateProgress sets it.
     */
    volatile long progressTotal = -1L;

    public List getListeners() {
        return this.listeners;
    }

    public void addListener(DiffListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(DiffListener listener) {
        this.listeners.remove(listener);
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    protected void startProgressUpdater() {
        for (DiffListener l : (List<DiffListener>) this.listeners)
            l.onStart();

        // Stops any poller left from an earlier run so only one thread keeps reporting.
        if (this.progressUpdater != null)
            this.progressUpdater.stopRequested = true;

        this.progressUpdater = new ProgressUpdater(this);
        new NamedThread(progressUpdater, "progressUpdater").start();
    }

    protected void updateProgress(long value, long total) {
        this.progressDone = value;
        this.progressTotal = total;
    }

    protected void notifyFinished(ComparisonSettings settings, boolean aborted) {
        // The poller is told to stop before listeners get the final result.
        if (this.progressUpdater != null)
            this.progressUpdater.stopRequested = true;

        for (DiffListener l : (List<DiffListener>) this.listeners)
            l.onNode(settings, aborted);
    }

    protected void notifyStatus(String status) {
        for (DiffListener l : (List<DiffListener>) this.listeners)
            l.onMessage(status);
    }

    protected void notifyProgress(long rec1, long rec2) {
        for (DiffListener l : (List<DiffListener>) this.listeners)
            l.onRange(rec1, rec2);
    }

}
