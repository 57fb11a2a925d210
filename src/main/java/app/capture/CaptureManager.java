/*
 * Decides whether a data change should be captured, runs the capture on its own thread, and
 * records the outcome. capture checks the connection's history settings and the optional flags,
 * then calls start on a new CaptureManager, which stamps the context, picks an UpdateConverter
 * from the action and update type and starts a CaptureTask that completes the returned future.
 * Once the delete or update result is known, logDeleteResult, logUpdateResult or logBatchResults
 * writes one ActionRecord through SecureStore on the shared log executor. Each CaptureManager runs
 * at most one capture.
 */
package app.capture;

import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.NamedThread;
import app.utils.connman.Connection2;
import t3.utils.executors.TaskExecutors;
import app.history.UncheckedRunnable;
import app.history.ui.CollectionHistoryUtils;
import app.sync.model.ActionRecord;
import app.history.pool.DatabaseKey;
import app.secure.store.SecureStore;
import app.change.update.DocumentJsonConverter;
import app.change.update.UnsetConverter;
import app.change.update.SetFieldConverter;
import app.change.update.RenameConverter;
import app.change.update.PushConverter;
import app.change.update.ArrayUpdateConverter;
import app.change.update.SetUnsetConverter;
import app.change.update.DiffConverter;
import app.change.update.CompositeUpdateConverter;

public class CaptureManager { 
    /**
     * Set once by start; a second start on the same instance throws, and the shutdown hook
     * interrupts this thread.
     */
    private NamedThread runner;


    /**
     * Returns a future that completes with a CaptureResult, or one already failed when the context
     * is invalid. Unsupported action or update types and a second call throw here instead of
     * failing the future.
     */
    public CompletableFuture<CaptureResult> start(CaptureContext captureContext) {
        if (!captureContext.isReady()) {
            return CompletableFuture.failedFuture(new RuntimeException("Capture not started -> execution context is not ready"));
        }

        if (runner != null) {
            throw new RuntimeException("This thread is not supposed to be called several times.");
        } else {
            // Registered before the thread exists; interruptRunner tolerates a null runner, and an
            // interrupt makes CaptureTask abort and report an InterruptedTaskException.
            AppInfo.addShutdownHook(this::interruptRunner);
        }


        CaptureId id = new CaptureId();
        LocalDateTime time = LocalDateTime.now();

        CompletableFuture<CaptureResult> future = new CompletableFuture<>();
        // These calls change the given context itself: withId keeps an id that was already set,
        // such as a group's, while the time and the future are always replaced.
        CaptureContext newCaptureContext = captureContext.withId(id).withTime(time).withFuture(future);
 
        CaptureTask captureTask;

        if (newCaptureContext.getActionType() == ActionType.Delete) {
            captureTask = new CaptureTask(newCaptureContext, new DocumentJsonConverter(newCaptureContext));
        } else if (newCaptureContext.getActionType() == ActionType.Update) {
            // Update captures need an update type; each type maps to one converter that turns
            // matched documents into the form submitted to storage.
            UpdateType updateType = ((Optional<UpdateType>) newCaptureContext.getUpdateType()).orElseThrow(() -> new RuntimeException("Missing update type"));
           
            if (updateType == UpdateType.FieldRemove) {
                captureTask = new CaptureTask(newCaptureContext, new UnsetConverter(newCaptureContext));
            } else if (updateType == UpdateType.FieldUpdate) {
                captureTask = new CaptureTask(newCaptureContext, new SetFieldConverter(newCaptureContext));
            } else if (updateType == UpdateType.FieldRename) {
                captureTask = new CaptureTask(newCaptureContext, new RenameConverter(newCaptureContext));
            } else if (updateType == UpdateType.ArrayFieldInsert) {
                captureTask = new CaptureTask(newCaptureContext, new PushConverter(newCaptureContext));
            } else if (updateType == UpdateType.ArrayFieldRemove) {
                captureTask = new CaptureTask(newCaptureContext, new ArrayUpdateConverter(newCaptureContext));
            } else if (updateType == UpdateType.ArrayFieldRename) {
                captureTask = new CaptureTask(newCaptureContext, new SetUnsetConverter(newCaptureContext));
            } else if (updateType == UpdateType.Some) {
                captureTask = new CaptureTask(newCaptureContext, new DiffConverter(newCaptureContext));
            } else if (updateType == UpdateType.SomeQuery) {            
                captureTask = new CaptureTask(newCaptureContext, new CompositeUpdateConverter(newCaptureContext));
            } else {
                throw new RuntimeException("Not supported update type: " + updateType);
            }
        } else {
            throw new RuntimeException("Not supported action type: " + newCaptureContext.getActionType());
        }
 
        // The task runs on a dedicated named thread, so start returns before any document is read.
        runner = new NamedThread(captureTask, CaptureManager.class.getSimpleName());
        runner.start();
 
        return future;
    }

    
    private void interruptRunner() {
        if (runner != null) {
            runner.interrupt();
        }
    }

    
    /**
     * Returns a future of an Optional: empty when no capture runs, otherwise a CaptureResult,
     * which on failure carries the error instead of failing the future.
     */
    public static CompletableFuture capture(CaptureContext captureContext, Optional<CaptureFlags> captureFlags) {        
        Connection2 conn = captureContext.getConnection();
        String databaseName = captureContext.getDatabaseName();
        String collectionName = captureContext.getCollectionName();
        
        boolean history = CollectionHistoryUtils.isHistoryEnabled(conn);        
        boolean show = CollectionHistoryUtils.shouldSuggestHistory(conn, databaseName, collectionName);
        boolean track = CollectionHistoryUtils.isDocumentTracked(conn);
        boolean shStt = CollectionHistoryUtils.isHistoryVisible(conn) && captureContext.getActionType() == ActionType.Update;
        boolean deStt = CollectionHistoryUtils.isHistoryDefault(conn) && captureContext.getActionType() == ActionType.Delete;
        boolean read = captureContext.isReadOnly();

        // Capture needs history enabled, document tracking on, a writable context and a suggestion
        // for this collection; lacking any one skips it.
        if (!history || !track || read || !show) {
            return CompletableFuture.completedFuture(Optional.empty());
        }


        // An explicit flag condition wins; otherwise the default depends on the action. For
        // example, with no flags a Delete runs only when isHistoryDefault is true for the
        // connection, and an Update only when isHistoryVisible is true.
        boolean condition = (Boolean) captureFlags.flatMap((cf) -> cf.getCondition()).orElse(shStt || deStt);

        if (condition) {
            // A new instance per call keeps start's run-once check from tripping.
            return new CaptureManager().start(captureContext).handle((result, ex) -> {
                if (ex == null) {
                    Logger.info("[DATA CAPTURE] Submitted for storing: " + result.getSubmittedCount() + ", processed: " + result.getProcessedCount());
                    return Optional.of(result);
                } else {
                    Logger.error("[DATA CAPTURE] " + ex);
                    return Optional.of(new CaptureResult(ex));
                }
            });
        }

        return CompletableFuture.completedFuture(Optional.empty());
    }    


    public static void logDeleteResult (CaptureContext cc, CaptureResult cr, DeleteResult deleteResult) {
        logResult(cc, cr, deleteResult.getDeletedCount());
    }

    public static void logUpdateResult (CaptureContext cc, CaptureResult cr, UpdateResult updateResult) {
        logResult(cc, cr, updateResult.getModifiedCount());
    }

    /**
     * Status is modified_nothing when the operation changed nothing, even if the capture failed;
     * otherwise failure or success from the capture's error. For example, 3 modified with an
     * error-free result gives success.
     */
    public static void logResult (CaptureContext cc, CaptureResult cr, long operationCount) {
        Connection2 conn = cc.getConnection();
        String colName = cc.getCollectionName();
        String dbName = cc.getDatabaseName();
        CaptureId cId = cc.getId();
        LocalDateTime cDT = cc.getTime();
        ActionType actionType = cc.getActionType();
        
        String status;
        if (operationCount == 0) {            
            status = "modified_nothing";
        } else {
            if (cr.hasError()) {
                status = "failure";
            } else {
                status = "success";
            }
        }        

        // The record's submitted count is the capture's processed count, narrowed to int.
        long submittedItems = cr.getProcessedCount();
        long modifiedItems = cr.getModifiedCount();
        
        ActionRecord ar = new ActionRecord(cId, cDT, (int) submittedItems, modifiedItems, actionType, status);

        // The record is written on the log executor so the caller does not wait; a failure is only
        // logged, from its cause.
        CompletableFuture.runAsync(
            UncheckedRunnable.toRunnable(() -> {
                DatabaseKey dk = new DatabaseKey(conn, dbName);
                SecureStore secureStore = new SecureStore(dk);
        
                secureStore.updateDocument(colName, ar);
            }), 
            TaskExecutors.dbLogExecutorService)
            .handle((none, error) -> {
                if (error != null) {
                    Logger.error(error.getCause());
                }
                return null;
            }
        );
    }


    /**
     * Writes one record for a batch, only when cr is non-empty and every entry is present; the
     * first context supplies the id, time and target, so all contexts are taken to share them.
     */
    public static void logBatchResults (List<CaptureContext> cc, List<Optional<CaptureResult>> cr, List<UpdateResult> url) {
        boolean resultPresent = !(cr.isEmpty() || !cr.stream().allMatch(r -> r.isPresent()));

        if (resultPresent) {            
            List<CaptureResult> r = cr.stream().map(t -> t.get()).toList();

            Connection2 conn = cc.get(0).getConnection();
            String colName = cc.get(0).getCollectionName();
            String dbName = cc.get(0).getDatabaseName();
            CaptureId cId = cc.get(0).getId();
            LocalDateTime cDT = cc.get(0).getTime();
            ActionType actionType = cc.get(0).getActionType();

            // Sums the modified counts of all update results, 0 when url is empty; for example 0
            // and 2 give 2, so the status then turns on the capture errors.
            long modifiedCount = url.stream().map(t -> t.getModifiedCount()).reduce(Long::sum).orElse((long) 0);
            
            long processedItems = 0;
            long modifiedItems = 0;
    
            for (CaptureResult captureResult: r) {
                processedItems += captureResult.getProcessedCount();
                modifiedItems += captureResult.getModifiedCount();
            }
            
            String status;
            if (modifiedCount == 0) {            
                status = "modified_nothing";
            } else {
                // One capture with an error marks the whole batch as failure.
                status = (r.stream().noneMatch(cresult -> cresult.hasError())) ? "success" : "failure";
            }
            
            ActionRecord ar = new ActionRecord(cId, cDT, (int) processedItems, modifiedItems, actionType, status);

            CompletableFuture.runAsync(
                UncheckedRunnable.toRunnable(() -> {
                    DatabaseKey dk = new DatabaseKey(conn, dbName);
                    SecureStore secureStore = new SecureStore(dk);
            
                    secureStore.updateDocument(colName, ar);
                }), 
                TaskExecutors.dbLogExecutorService)
                .handle((none, error) -> {
                    if (error != null) {
                        Logger.error(error.getCause());
                    }
                    return null;
                }
            );
        }
    }

}
