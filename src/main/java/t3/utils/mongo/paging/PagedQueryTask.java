package t3.utils.mongo.paging;

import java.time.Duration;

import org.pmw.tinylog.Logger;

import app.utils.QueryResult;
import app.utils.connman.Connection2;
import t3.utils.codec.DocumentConverter;
import t3.utils.mongoquery.PageRequest;

/**
 * Reads one page of a query: up to pageSize documents, starting start documents into the result,
 * and hands them to the listener.
 */
public class PagedQueryTask implements Runnable {

    protected final Connection2 connection;
    protected final PageRequest query;
    protected final int pageNumber;
    protected final int pageSize;
    protected final int start;
    protected final PageListener listener;

    public PagedQueryTask(Connection2 connection, PageRequest query, int pageNumber, int pageSize, int start, PageListener listener) {
        this.connection = connection;
        this.query = query;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.start = start;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The window is set before reading, since readPage takes the documents from the query's
        // cursor.
        query.setConnection(connection);
        // A negative start reads from the beginning.
        query.setSkip(Math.max(start, 0));
        query.setLimit(pageSize);
        readPage(pageSize);
    }

    /**
     * Reads up to max documents from the query's cursor into a result; the cursor is closed
     * afterwards.
     */
    protected void readPage(int max) {
        QueryResult result = new QueryResult(query);
        result.setSkip(Math.max(start, 0));
        result.setLimit(max);
        long begin = System.currentTimeMillis();
        try {
            int read = 0;
            // A max of 0 or less reads until the cursor is exhausted.
            while ((max <= 0 || read < max) && query.hasNext()) {
                // Checked before each document; on cancel the documents read so far go to
                // onPartial.
                if (Thread.currentThread().isInterrupted()) {
                    result.setDuration(Duration.ofMillis(System.currentTimeMillis() - begin));
                    listener.onPartial(result);
                    return;
                }
                result.addDocument(DocumentConverter.toStrictObject(query.nextDocument()));
                read++;
            }
            result.setDuration(Duration.ofMillis(System.currentTimeMillis() - begin));
            listener.onSuccess(result);
        } catch (Throwable e) {
            Logger.debug(e, "Reading page failed");
            result.setDuration(Duration.ofMillis(System.currentTimeMillis() - begin));
            listener.onFailure(result, e);
        } finally {
            // Runs on success, cancel and failure alike.
            query.closeCursor();
        }
    }
}
