/*
 * Immutable totals of one capture, as documents submitted, processed and modified, or the error
 * that ended it.
 */
package app.capture;

public class CaptureResult {
    private final long submittedCount;
    private final long processedCount;
    private final long modifiedCount;
    private Throwable error;

    public CaptureResult(long submittedCount, long processedCount, long modifiedCount) {
        this.submittedCount = submittedCount;
        this.processedCount = processedCount;
        this.modifiedCount = modifiedCount;
    }

    /**
     * An error result has all counts at zero, so logResult records zero items for it.
     */
    public CaptureResult(Throwable error) {
        this.error = error;
        this.submittedCount = 0;
        this.processedCount = 0;
        this.modifiedCount = 0;
    }

    public boolean hasError() {
        return error != null;
    }

    public Throwable getError() {
        return error;
    }

    public long getSubmittedCount() {
        return submittedCount;
    }

    public long getProcessedCount() {
        return processedCount;
    }

    public long getModifiedCount() {
        return modifiedCount;
    }

    /**
     * Returns a new result with the counts summed; for example (2,2,1) plus (3,3,0) gives (5,5,1).
     * The sum carries no error, even when this one had one.
     */
    public CaptureResult add(long submittedCount, long processedCount, long modifiedCount) {
        return new CaptureResult(this.submittedCount + submittedCount,
                                 this.processedCount + processedCount,
                                 this.modifiedCount + modifiedCount);
    }    
}
