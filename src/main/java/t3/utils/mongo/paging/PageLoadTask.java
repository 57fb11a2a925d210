package t3.utils.mongo.paging;

import app.utils.connman.Connection2;
import t3.utils.mongoquery.PageRequest;

/**
 * Reads the first pages of a query at once: pages times pageSize documents from start on.
 */
public class PageLoadTask extends PagedQueryTask {

    public PageLoadTask(Connection2 connection, PageRequest query, int start, int pages, int pageSize,
            PageListener listener) {
        // All pages in one read, e.g. 3 pages of 50 read 150 documents; pages is passed as the
        // page number.
        super(connection, query, pages, pages * pageSize, start, listener);
    }
}
