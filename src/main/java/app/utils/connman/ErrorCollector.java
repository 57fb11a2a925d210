package app.utils.connman;

/**
 * Collects the first error of an attempt; the attempt is ok while none was recorded.
 */
public class ErrorCollector {

    private Throwable error;

    /** Keeps the first error; later ones are suppressed into it. */
    public synchronized void record(final Throwable e) {
        if (error == null) {
            error = e;
        } else if (e != null && e != error) {
            error.addSuppressed(e);
        }
    }

    public synchronized boolean isOk() {
        return error == null;
    }

    public synchronized Throwable getError() {
        return error;
    }
}
