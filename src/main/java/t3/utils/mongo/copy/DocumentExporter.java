package t3.utils.mongo.copy;

import app.utils.connman.Connection2;
import app.utils.docsview.DocumentsViewState;
import app.utils.docsview.OperationLogger;
import t3.utils.export.InsertionMode;

/**
 * Copies the documents of one collection into another, possibly on another server, reporting to
 * the given logger.
 */
public interface DocumentExporter {

    /**
     * Starts the copy and returns the state that identifies it in the logger's view.
     *
     * @param ordered      whether the bulk writes stop at the first failure
     * @param copyIndexes  whether the source's indexes are created on the target
     */
    DocumentsViewState startCopyOperation(Connection2 sourceConnection, String sourceDatabase, String sourceCollection,
                                          OperationLogger logger, Connection2 targetConnection, String targetDatabase,
                                          String targetCollection, InsertionMode mode, boolean ordered,
                                          boolean copyIndexes, boolean truncate);
}
