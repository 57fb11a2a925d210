/*
 * Runs one capture on CaptureManager's thread: it reads the documents matching the context's
 * query, converts them in batches with the chosen UpdateConverter and submits them to a
 * StorageSubmitter, adding up the counts each submission reports. It ends by completing the
 * context's future with a CaptureResult holding either totals or an error. Every Throwable is
 * caught inside run, so none escapes the thread.
 */
package app.capture;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import app.utils.InterruptedTaskException;
import t3.storage.executor.StorageSubmitter;
import app.change.update.UpdateConverter;

class CaptureTask implements Runnable {
    private final CaptureContext captureContext;
    private final UpdateConverter captureExecutor;

    public CaptureTask(CaptureContext captureContext, UpdateConverter captureExecutor) {
        this.captureContext = captureContext;
        this.captureExecutor = captureExecutor;
    }

    @Override
    public void run() {
        try {
            Connection2 conn = captureContext.getConnection();
            String dbName = captureContext.getDatabaseName();
            String colName = captureContext.getCollectionName();
            ActionType at = captureContext.getActionType();

            CaptureId cId = captureContext.getId();
            LocalDateTime cdt = captureContext.getTime();

            // Atomic because they are updated from the submit callbacks rather than by this loop.
            AtomicLong submittedItems = new AtomicLong(0);
            AtomicLong processedItems = new AtomicLong(0);
            AtomicLong modifiedItems = new AtomicLong(0);
 
            try (StorageSubmitter storageSubmitter = new StorageSubmitter(conn, dbName, colName, cId, cdt, at)) {
                AtomicReference<Exception> caughtException = new AtomicReference<>();

                try (CaptureCursor captureCursor = new CaptureCursor(captureContext)) {
                    // With no matching documents the submitter is never started and the result has
                    // all counts at zero.
                    if (captureCursor.hasNext()) { 
                        storageSubmitter.start();
                        while (captureCursor.hasNext()) {

                            // Checked once per batch; an interrupt, such as from the shutdown
                            // hook, aborts the submitter and reports an InterruptedTaskException.
                            if (Thread.currentThread().isInterrupted()) {
                                storageSubmitter.abort();
                                captureContext.getFuture().complete(new CaptureResult(new InterruptedTaskException()));
                                return;
                            }

                            // Converts 1000 documents at a time, while the cursor itself fetches
                            // 10000 per round trip.
                            List<Document> batch = captureCursor.nextBatch(1000);

                            try {
                                storageSubmitter.submit(captureExecutor.convert(batch)).thenAccept(result -> {
                                    submittedItems.updateAndGet(e -> e + result.getSubmittedCount());
                                    processedItems.updateAndGet(e -> e + result.getProcessedCount());
                                    modifiedItems.updateAndGet(e -> e + result.getModifiedCount());
                                });
                            } catch (Exception e) {
                                Logger.error(e);
                                captureCursor.stop();
                                storageSubmitter.stop();
                                caughtException.set(e);
                            }
                        }
                        // The submitter is told to stop and then awaited before the outcome below
                        // is chosen.
                        storageSubmitter.requestStop();
                        storageSubmitter.awaitCompletion();
                    }
                }
                
                // A conversion or submit error takes precedence over a submitter failure; a
                // failure caused by an InterruptedTaskException is reported with that cause
                // unwrapped.
                if (caughtException.get() != null) {
                    Logger.error(caughtException.get());
                    captureContext.getFuture().complete(new CaptureResult(caughtException.get()));
                } else if (storageSubmitter.hasFailed()) {
                    Logger.error(storageSubmitter.getFailure());
                    
                    Throwable e = storageSubmitter.getFailure();
                    
                    if (e.getCause() instanceof InterruptedTaskException) {
                        captureContext.getFuture().complete(new CaptureResult(e.getCause()));
                    } else {
                        captureContext.getFuture().complete(new CaptureResult(e));
                    }
                } else {
                    captureContext.getFuture().complete(new CaptureResult(submittedItems.get(), processedItems.get(), modifiedItems.get()));
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
            captureContext.getFuture().complete(new CaptureResult(e));
            // Marks the thread as interrupted after the future is completed.
            Thread.currentThread().interrupt();
        }
    }
}
