package app.tool;

import java.util.Optional;

/**
 * Progress callbacks for a tool run. Start, end and failure are keyed by a hint file; counts,
 * ranges, progress and totals are keyed by database and collection.
 */
public interface StatusReporter {

    /**
     * setup options for a given database/collection/operation
     */
    void reportOptions(String database, String collection, String operation, Optional operationOptions);

    /**
     * setup a batch for processing
     */
    void reportRange(String database, String collection, long start, long end);

    /**
     * report start of execution
     */
    void reportStart(String hintFile);

    /**
     * report count
     */
    void reportCount(String database, String collection, String operation, long count);

    /**
     * report end of execution
     */
    void reportEnd(String hintFile);

    /**
     * report failed execution
     */
    void reportFailure(String hintFile);

    /**
     * report progress
     */
    void reportProgress(String database, String collection, long bytesFinishedRestoring);

    /**
     * report the total amount
     */
    void reportTotal(String database, String collectionName, long totalItems);

}
