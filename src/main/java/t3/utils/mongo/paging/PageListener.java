package t3.utils.mongo.paging;

import app.utils.QueryResult;

/**
 * Receives the documents a paging task read. Called on the task's thread.
 */
public interface PageListener {

    /**
     * The page was read completely.
     */
    void onSuccess(QueryResult result);

    /**
     * Reading stopped early (the task was cancelled); the result holds what was read.
     */
    void onPartial(QueryResult result);

    /**
     * Reading failed; the result holds what was read before the failure.
     */
    void onFailure(QueryResult result, Throwable cause);
}
