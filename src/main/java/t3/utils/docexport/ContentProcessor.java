package t3.utils.docexport;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A worker that processes some content once, reporting its progress in totalSize and size and
 * stopping early when its cancel signal is set. The result and the first error stay readable after
 * process ends.
 */
abstract class ContentProcessor {

    volatile long totalSize;
    volatile long size;
    protected AtomicBoolean cancelSignal = new AtomicBoolean(false);
    protected Throwable error;

    void setCancelSignal(AtomicBoolean cancelSignal) {
        this.cancelSignal = cancelSignal;
    }

    abstract void process() throws Exception;

    abstract int getResult();

    Throwable getError() {
        return error;
    }

    /** Frees what process held; the default holds nothing. */
    void close() {
    }
}
