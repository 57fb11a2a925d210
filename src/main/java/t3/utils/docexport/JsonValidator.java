/*
 * Runs a JSON document count as a Runnable and exposes its progress through the ResultSet methods.
 * run creates a fresh counter over the stored text, hands it the shared cancel flag and processes
 * it. It then tells the listener, if one is set, about cancellation, a result or an error, and
 * records whether the run failed. The finally block closes the counter, clears running and sets
 * the cancel flag, so isTruncated is true after every finished run, not only after reset.
 */
package t3.utils.docexport;

import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

import app.utils.docsview.ResultSet;

public class JsonValidator implements java.lang.Runnable, ResultSet {

    
    private boolean running = false;
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    private ValidationListener listener;
    private ContentProcessor worker;
    private DocumentCountResult countResult;
    private boolean failed = false;
    private String jsonContent = null;

    public JsonValidator(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    public boolean isFailed() {
        return failed;
    }

    @Override
    public boolean isReadOnly() {
        return running;
    }

    @Override
    public boolean isTruncated() {
        return cancelled.get();
    }

    @Override
    public void reset() {
        cancelled.set(true);
    }

    /**
     * Reads the worker that run creates, so both size getters need run to have started first;
     * before that the worker is null.
     */
    @Override
    public long getTotalSize() {
        return worker.totalSize;
    }

    @Override
    public long getSize() {
        return worker.size;
    }

    @Override
    public void run() {

        try {

            Logger.debug("Json validation started: " + this);

            countResult = new DocumentCountResult();
            worker = new JsonDocumentCounter(jsonContent);
            // Clearing the flag here means a reset made before run has no effect on this run; only
            // a reset during process stops it.
            cancelled.set(false);
            worker.setCancelSignal(cancelled);
            this.running = true;

            worker.process();

            if (cancelled.get()) {

                if (listener != null) {
                    listener.onCancelled();
                }

                failed = true;

            } else {

                countResult.result = worker.getResult();

                if (listener != null) {
                    listener.onResult(countResult);
                }

                failed = false;
            }
        } catch (Exception ex) {
 

            if (listener != null) {

                // Prefers the error the worker recorded over the caught exception, when a worker
                // exists and has one.
                if (worker != null && worker.getError() != null) {

                    listener.onError(worker.getError());
                } else {

                    listener.onError(ex);
                }
            }

            failed = true;


        } finally {

            if (worker != null) worker.close();

            this.running = false;
            this.cancelled.set(true);

            Logger.debug("Json validation terminated with " + !failed + " : " + this);
        }
    }

    public void setListener(ValidationListener listener) {
        this.listener = listener;
    }
}
