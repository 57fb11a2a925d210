/*
 * Background loop that, every 500 ms until stopRequested is set, passes the engine's done and
 * total counts to each listener's onCounts.
 */
package app.compare;

import java.util.List;

class ProgressUpdater implements Runnable {

    public volatile boolean stopRequested;

    final AbstractComparisonEngine engine;

    ProgressUpdater(AbstractComparisonEngine engine) {
        this.engine = engine;
        this.stopRequested = false;
    }

    public void run() {
        while (!stopRequested) {
            if (engine.progressTotal != -1) {
                for (DiffListener l : (List<DiffListener>) engine.listeners)
                    l.onCounts(engine.progressDone, engine.progressTotal);
            }

            // An interrupt only cuts the sleep short; the loop ends only through stopRequested.
            try {
                Thread.currentThread().sleep(500);  // Update 500 ms
            } catch (InterruptedException e) {
                // Ignored
            }
        }
    }
}
