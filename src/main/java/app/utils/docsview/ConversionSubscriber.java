package app.utils.docsview;

import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Flow;

import app.capture.CaptureManager;
import t3.utils.mongo.tasks.ResultHandler;

/**
 * Collects the results of the updates that convert a field's values, records them in the
 * collection history, and hands the number of changed documents to the completion callback.
 */
class ConversionSubscriber implements Flow.Subscriber<UpdateResult> {

    final DocsViewControllerMongo owner;
    final DocumentViewer view;
    final int scanned;
    final ResultHandler callback;
    final List contexts;
    final List captures;
    private final List<UpdateResult> results = new ArrayList<>();
    private long modified;

    ConversionSubscriber(DocsViewControllerMongo owner, DocumentViewer view, int scanned, ResultHandler callback,
                         List contexts, List captures) {
        this.owner = owner;
        this.view = view;
        this.scanned = scanned;
        this.callback = callback;
        this.contexts = contexts;
        this.captures = captures;
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        // Requests everything at once. The results are only collected, so nothing needs to be held
        // back.
        subscription.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(UpdateResult result) {
        results.add(result);
        // A null result is still kept in the list, which later blocks the history log, but it adds
        // nothing to the count.
        if (result != null) {
            modified += result.getModifiedCount();
        }
    }

    @Override
    public void onError(Throwable error) {
        // The error is stored on the callback first; the callback then runs on the UI thread to
        // show it.
        callback.onError(error);
        view.asyncExecOnUiThread(callback);
    }

    @Override
    public void onComplete() {
        // History is written only when there is one non-null result per context. Otherwise nothing
        // is logged, but the modified count is still reported.
        if (results.size() == contexts.size() && !results.contains(null)) {
            CaptureManager.logBatchResults(contexts, captures, results);
        }
        callback.onSuccess(modified);
        view.asyncExecOnUiThread(callback);
    }
}
