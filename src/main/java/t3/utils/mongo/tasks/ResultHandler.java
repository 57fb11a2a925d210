package t3.utils.mongo.tasks;

import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import t3.utils.y.async.BaseTask;

/**
 * Completion callback of a task: the worker hands it the error or the result data, then the
 * callback runs on the UI thread.
 */
public abstract class ResultHandler extends BaseTask {

    public void onError(Throwable error) {
        setError(error);
    }

    /**
     * A number, update or delete result becomes the processed count.
     */
    public void onSuccess(Object data) {
        // Any other data, null included, leaves the progress as it was.
        if (data instanceof Number) {
            setProgress(((Number) data).longValue());
        } else if (data instanceof UpdateResult) {
            // The modified count, not the matched count: documents the update left unchanged are
            // not counted.
            setProgress(((UpdateResult) data).getModifiedCount());
        } else if (data instanceof DeleteResult) {
            setProgress(((DeleteResult) data).getDeletedCount());
        }
    }
}
