/*
 * Turns restore choices into calls to a RestoreJob bound to one cache, connection and collection.
 * insertDocuments maps an insertion mode and conflict resolution onto the job's three key-set
 * slots, ordered overwrite, skip, insert. insertUsingContext takes the action type and capture id
 * from the stored RestoreDependencies, so setContext must come first. insertAllDocuments passes
 * three empty sets. The latest future is kept so isPending can report an unfinished restore, and
 * the context and in-progress flag are held in atomics.
 */
package app.history.ui;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.capture.ActionType;
import app.capture.CaptureId;
import app.restore.key.KeySet;
import app.restore.worker.RestoreJob;
import t3.utils.collectionview.Restorer;
import app.utils.connman.Connection2;

class DocumentInserter {

    private final RestoreJob service;
    private final AtomicReference<RestoreDependencies> context;
    private final AtomicBoolean inProgress;
    /**
     * Latest future from any insert method; null until the first call.
     */
    private CompletableFuture<Void> future;
    final CollectionHistoryTab page;

    public DocumentInserter(CollectionHistoryTab page, Restorer cache, Connection2 connection, String collection) {
        this.page = page;
        this.context = new AtomicReference<>();
        this.inProgress = new AtomicBoolean(false);
        this.service = new RestoreJob(cache, connection, collection);

    }

    public boolean isInProgress() {
        return inProgress.get();
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress.set(inProgress);
    }

    public CompletableFuture<Void> insertDocuments(ActionType payload,
                                             CaptureId captureId,
                                             InsertionMode mode,
                                             ConflictResolution insertionModeForId,
                                             KeySet toInsert,
                                             KeySet toOverwrite,
                                             KeySet toSkip) {
        // With APPLY_TO_ALL only toInsert is used and the resolution picks its slot: overwriting
        // puts it first, skipping second, inserting as new third; toOverwrite and toSkip are
        // ignored.
        if (mode == InsertionMode.APPLY_TO_ALL) {
            if (insertionModeForId == ConflictResolution.SKIP_CONFLICTED_DOCUMENTS) {
                future = service.restore(page.collectionName, KeySet.create(), toInsert, KeySet.create(), captureId, payload);
            } else if (insertionModeForId == ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS) {
                future = service.restore(page.collectionName, toInsert, KeySet.create(), KeySet.create(), captureId, payload);
            } else if (insertionModeForId == ConflictResolution.ALWAYS_INSERT_AS_NEW_DOCUMENTS) {
                future = service.restore(page.collectionName, KeySet.create(), KeySet.create(), toInsert, captureId, payload);
            } else {
                // An unknown or null resolution gives a failed future instead of throwing; an
                // unknown or null mode does the same below.
                future = CompletableFuture.failedFuture(new RuntimeException("Not supported insertionModeForId : " + insertionModeForId));
            }
        } else if (mode == InsertionMode.ONE_BY_ONE) {
            // ONE_BY_ONE passes the three sets as given, in the order overwrite, skip, insert.
            future = service.restore(page.collectionName, toOverwrite, toSkip, toInsert, captureId, payload);
        } else {
            future = CompletableFuture.failedFuture(new RuntimeException("Not supported DocumentsInsertionMode : " + mode));
        }
        return future;
    }


    public CompletableFuture<Void> insertAllDocuments(CaptureId captureId,
                                                ActionType actionType) {
        future = service.restore(page.collectionName,
                KeySet.create(),
                KeySet.create(),
                KeySet.create(),
                captureId,
                actionType);
        return future;
    }

    public CompletableFuture<Void> insertUsingContext(InsertionMode mode,
                                                ConflictResolution insertionModeForId,
                                                KeySet toInsert,
                                                KeySet toOverwrite,
                                                KeySet toSkip) {
        // The action type comes from the context's resultHandler and the capture id from its
        // resultSink; with no context set, this throws NullPointerException.
        future = insertDocuments(context.get().resultHandler,
                context.get().resultSink,
                mode,
                insertionModeForId,
                toInsert,
                toOverwrite,
                toSkip);
        return future;
    }

    public void cancel() {
        service.cancel();
    }

    public void setContext(RestoreDependencies context) {
        this.context.set(context);
    }

    public RestoreDependencies getContext() {
        return context.get();
    }

    public boolean isPending() {
        // False before any insert and once the latest future has completed, normally or
        // exceptionally.
        return future != null && !future.isDone();
    }
}
