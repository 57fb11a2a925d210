package t3.utils.docexport;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import app.tool.StatusReporter;
import app.utils.docsview.LogLevel;
import app.utils.docsview.OperationLogger;

/**
 * Passes what the tool's output tells to the operations of a tool run: each collection's progress,
 * count, end and failure go to its own operation (keyed by "database.collection"); a failure that
 * names no collection goes to the run's operation.
 */
class OperationStatusReporter implements StatusReporter {

    final AbstractProcessOperation owner;
    /** The total of each collection, as the tool last told it. */
    private final Map<String, Long> totals = new HashMap<>();

    OperationStatusReporter(AbstractProcessOperation owner) {
        this.owner = owner;
    }

    private OperationLogger child(String database, String collection) {
        return child(AbstractProcessOperation.joinNamespace(database, collection));
    }

    private OperationLogger child(String namespace) {
        // Gives null when the run has no operation for that namespace. Each report then does
        // nothing, except failures, which go to the run.
        return (OperationLogger) owner.childOperations.get(namespace);
    }

    @Override
    public void reportOptions(String database, String collection, String operation, Optional operationOptions) {
        OperationLogger op = child(database, collection);
        // Options are logged quietly, and only when present.
        if (op != null && operationOptions.isPresent()) {
            op.logQuiet(operation + " options: " + operationOptions.get());
        }
    }

    @Override
    public void reportRange(String database, String collection, long start, long end) {
        OperationLogger op = child(database, collection);
        if (op != null) {
            op.logQuiet("Documents " + start + " to " + end);
        }
    }

    @Override
    public void reportStart(String hintFile) {
        OperationLogger op = child(hintFile);
        if (op != null) {
            op.logWith("Started", LogLevel.NORMAL);
        }
    }

    @Override
    public void reportCount(String database, String collection, String operation, long count) {
        OperationLogger op = child(database, collection);
        if (op != null) {
            // %,d groups digits by the default locale, e.g. 1234567 as "1,234,567".
            op.logWith(String.format("%s: %,d documents", operation, count), LogLevel.NORMAL);
        }
    }

    @Override
    public void reportEnd(String hintFile) {
        // Every end counts as a completed step, whether or not an operation matches hintFile.
        owner.completedSteps.incrementAndGet();
        OperationLogger op = child(hintFile);
        if (op != null) {
            op.flush();
        }
    }

    @Override
    public void reportFailure(String hintFile) {
        OperationLogger op = child(hintFile);
        if (op != null) {
            // A failure counts as a step only when it names a known operation; other failures go
            // to the run and are not counted.
            owner.completedSteps.incrementAndGet();
            op.error("Failed", new Exception(hintFile + " failed"));
        } else {
            owner.reportError("Failed", hintFile);
        }
    }

    @Override
    public void reportProgress(String database, String collection, long bytesFinishedRestoring) {
        OperationLogger op = child(database, collection);
        if (op != null) {
            // The total is 0 until reportTotal has given one for this namespace.
            op.updateProgress(bytesFinishedRestoring, totals.getOrDefault(AbstractProcessOperation.joinNamespace(database, collection), 0L));
        }
    }

    @Override
    public void reportTotal(String database, String collectionName, long totalItems) {
        // Replaces any earlier total, so the latest one told is used.
        totals.put(AbstractProcessOperation.joinNamespace(database, collectionName), totalItems);
    }
}
