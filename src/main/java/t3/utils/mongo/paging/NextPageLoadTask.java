package t3.utils.mongo.paging;

import app.utils.QueryResult;
import app.utils.connman.Connection2;
import t3.utils.mongoquery.PageRequest;

/**
 * Reads the page that follows the one shown: pageSize documents from start on, never past the
 * query's own limit (0 for none).
 */
public class NextPageLoadTask extends PagedQueryTask {

    private final int limit;

    public NextPageLoadTask(Connection2 connection, PageRequest query, int start, int limit, int pageSize, PageListener listener) {
        // The page number is 0 and start is passed as the skip.
        super(connection, query, 0, pageSize, start, listener);
        this.limit = limit;
    }

    @Override
    public void run() {
        int size = pageSize;
        if (limit > 0) {
            // Example: limit 25, start 20, pageSize 10 gives 5; start 30 gives -5, clamped to 0.
            size = Math.max(0, Math.min(pageSize, limit - start));
        }
        if (size == 0) {
            // Nothing is left within the limit: an empty page.
            listener.onSuccess(new QueryResult(query));
            return;
        }
        query.setConnection(connection);
        query.setSkip(Math.max(start, 0));
        query.setLimit(size);
        readPage(size);
    }
}
