/*
 * Callbacks from CsvExporter: update per written row, onError on failure, onCancel from reset, and
 * onStart once run has written.
 */
package export;

public interface ProgressListener {
    void onStart();
    void onCancel();
    void onError(Throwable error);
    void update();
}
