package t3.utils.mongo.tasks;

import t3.utils.y.async.AbstractTask;

/**
 * Outcome of one task run through {@link TaskRunner#execute}: either the error it threw, or the
 * task with the number of documents it changed.
 */
public class TaskResult {

    private final AbstractTask task;
    private final Throwable error;

    /**
     * Package-private; TaskRunner.execute creates it.
     */
    TaskResult(AbstractTask task, Throwable error) {
        this.task = task;
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * The extent of the run: the number of documents it changed, as the collection history logs
     * it (0 means nothing was modified).
     */
    public long getDuration() {
        // Without a task the count is 0.
        return task == null ? 0L : task.getProgress();
    }

    /**
     * The result of the run; its data is the changed count.
     */
    public TaskResult getResult() {
        // The result is this object; getData gives the count boxed as a Long.
        return this;
    }

    public Object getData() {
        return Long.valueOf(getDuration());
    }
}
