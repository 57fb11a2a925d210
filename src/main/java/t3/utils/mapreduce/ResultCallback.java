package t3.utils.mapreduce;

/**
 * A callback that changes the results of a job before it hands them to another callback; errors
 * and output collections pass through unchanged.
 */
abstract class ResultCallback implements ErrorCallback {

    /**
     * Subclasses hand their changed results on through getCallback; processResults is theirs to
     * write.
     */
    private final ErrorCallback callback;

    ResultCallback(ErrorCallback callback) {
        this.callback = callback;
    }

    ErrorCallback getCallback() {
        return callback;
    }

    @Override
    public void onError(Exception error, boolean showDialog) {
        // Errors are passed on unchanged, with the same dialog flag.
        callback.onError(error, showDialog);
    }

    @Override
    public void processOutput(String database, String collection) {
        callback.processOutput(database, collection);
    }
}
