package t3.utils.transfer.core.task;

import java.util.concurrent.CancellationException;

import org.pmw.tinylog.Logger;

import t3.utils.docexport.collection.ExportQueryResult;
import t3.utils.docexport.collection.WriteProgress;
import t3.utils.operations.Operation;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pylo.export.ResultCursor;

/**
 * One transfer: reads every document of a source and writes it to a sink, reporting progress to
 * the operation it runs under and ending that operation as done or failed.
 */
public class MigrationTask {

    private final QueryResultSet source;
    private final ExportQueryResult sink;

    public MigrationTask(QueryResultSet source, ExportQueryResult sink) {
        this.source = source;
        this.sink = sink;
    }

    public QueryResultSet getSource() {
        return source;
    }

    public ExportQueryResult getSink() {
        return sink;
    }

    /**
     * Runs the transfer on the calling thread. Source and sink are closed whatever the outcome; an
     * interrupt between two documents cancels the transfer as a failure.
     */
    public void run(Operation operation) {
        WriteProgress progress = new WriteProgress();
        long read = 0;
        boolean sinkClosed = false;
        try {
            // The source is prepared before the sink opens and before its size is asked.
            source.prepare(message -> operation.progress(String.valueOf(message)));
            sink.open();
            long total = source.size();
            ResultCursor cursor = source.openCursor();
            while (cursor.hasNext()) {
                // isInterrupted leaves the flag set; the cancellation then ends the operation as
                // failed.
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancellationException("The transfer was cancelled.");
                }
                sink.write(cursor.next(), progress);
                read++;
                // A size of 0 or less gives no progress. min caps the bar when more documents
                // arrive than were counted.
                if (total > 0) {
                    operation.setProgress((int) Math.min(read, total), (int) total);
                }
            }
            sink.flush(progress);
            // Closing writes out what the sink still holds, so its failures fail the transfer.
            sinkClosed = true;
            sink.close();
            operation.markDone(String.format("%d document(s) read, %d written, %d skipped.", read,
                    progress.getWritten(), progress.getSkipped()));
        } catch (Throwable e) {
            Logger.warn(e, "Transfer from {} failed after {} document(s)", source.getDisplayString(), read);
            operation.fail("Transfer failed: " + e.getMessage(), e);
        } finally {
            // Reached only on failures before the close above. Errors here are logged only, so
            // they never hide the first failure.
            if (!sinkClosed) {
                try {
                    sink.close();
                } catch (Exception e) {
                    Logger.warn(e, "Could not close the transfer target");
                }
            }
            try {
                // The source is closed last on every path; a failure here is only logged.
                source.close();
            } catch (Exception e) {
                Logger.warn(e, "Could not close the transfer source");
            }
        }
    }
}
