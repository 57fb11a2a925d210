package t3.utils.mapreduce;

import java.util.List;

/**
 * Receives what a map-reduce job gives: its inline results, the collection it wrote, or its
 * error. The results may arrive on a worker thread.
 */
public interface ErrorCallback {

    /**
     * @param showDialog whether the error should be shown to the user
     */
    void onError(Exception error, boolean showDialog);

    /** The inline results, as documents. */
    void processResults(List results);

    /** The job wrote its results to the collection of the database. */
    void processOutput(String database, String collection);
}
