package t3.utils.mongo.paging;

import app.utils.connman.Connection2;
import t3.utils.mongoquery.PageRequest;

/**
 * Reads the first document of a query (none if it matches nothing).
 */
public class SingleDocumentTask extends PagedQueryTask {

    public SingleDocumentTask(Connection2 connection, PageRequest query, PageListener listener) {
        // Page size 1 from start 0: at most one document, reported through the listener like any
        // page.
        super(connection, query, 0, 1, 0, listener);
    }
}
