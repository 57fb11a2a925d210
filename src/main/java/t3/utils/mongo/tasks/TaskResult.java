package t3.utils.mongo.tasks;

import t3.utils.y.async.AbstractTask;

/**
 * Outcome of one task run through {@link TaskRunner#execute}: either the error it threw, or the
 * task with the number of documents it processed; the run time is kept in both cases.
 */
public class TaskResult {

    private final AbstractTask task;
    private final Throwable error;
    private final long duration;

    TaskResult(AbstractTask task, Throwable error, long duration) {
        this.task = task;
        this.error = error;
        this.duration = duration;
    }

    public boolean hasError() {
        return error != null;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Milliseconds the task ran.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * The result of the run; its data is the processed count.
     */
    public TaskResult getResult() {
        return this;
    }

    /**
     * The number of documents the task processed (its progress).
     */
    public Object getData() {
        return task == null ? null : Long.valueOf(task.getProgress());
    }
}
