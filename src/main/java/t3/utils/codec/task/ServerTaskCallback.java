package t3.utils.codec.task;

import t3.utils.y.async.BaseTask;

/**
 * A callback run on the UI thread after a server task: {@link #hasFailed()} tells whether the
 * task failed, and {@link #failureMessage} holds its error message.
 */
public abstract class ServerTaskCallback extends BaseTask {

    /** The failed task's error message; null while nothing failed. */
    protected String failureMessage;

    public boolean hasFailed() {
        return hasError();
    }

    @Override
    public void setError(Throwable error) {
        super.setError(error);
        failureMessage = error == null ? null : getErrorMessage();
    }

    @Override
    public void setErrorMessage(String message) {
        super.setErrorMessage(message);
        failureMessage = getErrorMessage();
    }
}
