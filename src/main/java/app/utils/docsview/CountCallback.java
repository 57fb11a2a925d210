package app.utils.docsview;

import app.utils.TaskMonitor;
import t3.utils.mongo.tasks.ResultHandler;

/**
 * Completion of counting a query's documents: hands the count (or the error) to the monitor.
 */
class CountCallback extends ResultHandler {

    final DocsViewControllerMongo owner;
    final TaskMonitor monitor;
    final DocumentsViewState state;
    final long[] count;

    CountCallback(DocsViewControllerMongo owner, TaskMonitor monitor, DocumentsViewState state, long[] count) {
        this.owner = owner;
        this.monitor = monitor;
        this.state = state;
        this.count = count;
    }

    @Override
    public void run() {
        // The count arrives through a one-element array shared with the counting side. count[0] is
        // passed along even when there is an error.
        monitor.countCompleted(state, count[0], getError());
    }
}
