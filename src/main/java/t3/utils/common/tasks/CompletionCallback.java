package t3.utils.common.tasks;

import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.utils.y.async.CallbackTask;

/**
 * The callback of a task that only ends: the result handler runs on the UI thread once it has,
 * or the error handler with the task's error.
 */
public class CompletionCallback extends CallbackTask {

    public CompletionCallback(Runnable resultHandler, Consumer errorHandler) {
        super(resultHandler, errorHandler);
    }

    /** The task is done; count is how many items it handled. */
    public void onComplete(long count) {
        Logger.debug("Task completed, {0} items", count);
    }
}
