package t3.utils.codec.paging;

import app.utils.connman.Connection2;
import t3.utils.mongo.paging.PageListener;
import t3.utils.mongo.paging.PagedQueryTask;
import t3.utils.mongoquery.PageRequest;

/**
 * Reads the first page of a query, up to pageSize documents, and hands it to the listener; run it
 * on its own thread.
 */
public class PageReader extends PagedQueryTask {

    public PageReader(Connection2 connection, PageRequest query, PageListener listener, int pageSize) {
        // Only pageSize varies between readers; both numeric zeros are fixed, so every reader
        // starts from the same place.
        super(connection, query, 0, pageSize, 0, listener);
    }
}
