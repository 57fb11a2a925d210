package app.utils.docsview;

import java.util.concurrent.Future;

import app.utils.QueryResult;
import t3.utils.mongoquery.PageRequest;

/**
 * Identifies one query or operation started for a documents view, with the task that serves it;
 * a view keeps the state of its latest request and drops results of older ones.
 */
public class DocumentsViewState {

    private final PageRequest pageRequest;
    /**
     * Volatile so that a value set on one thread is seen on another without locking.
     */
    private volatile Future future;
    private volatile Object task;
    private volatile QueryResult result;

    public DocumentsViewState() {
        this(null);
    }

    public DocumentsViewState(PageRequest pageRequest) {
        this.pageRequest = pageRequest;
    }

    /**
     * The query this state was started for, or null for an operation without one.
     */
    public PageRequest getPageRequest() {
        return pageRequest;
    }

    /**
     * Until this is called, isDone is true and cancel does nothing.
     */
    void attach(Future future, Object task) {
        this.future = future;
        this.task = task;
    }

    /**
     * The documents read for this state so far, or null before any were.
     */
    public QueryResult getResult() {
        return result;
    }

    void setResult(QueryResult result) {
        this.result = result;
    }

    public Object getTask() {
        return task;
    }

    /**
     * A state with no task attached counts as done.
     */
    public boolean isDone() {
        return future == null || future.isDone();
    }

    /**
     * Cancels the running task, interrupting it.
     */
    public void cancel() {
        // With no future attached there is nothing to cancel.
        if (future != null) {
            future.cancel(true);
        }
    }
}
