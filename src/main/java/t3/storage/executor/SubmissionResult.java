/*
 * Per-batch outcome delivered through the caller's future; the worker passes the document count,
 * the store's count and the summed data length, and getModifiedCount returns that third value.
 */
package t3.storage.executor;

public class SubmissionResult {
    private final long size;
    private final long count;
    private final long totalLength;

    public SubmissionResult(long size, long count, long totalLength) {
        this.size = size;
        this.count = count;
        this.totalLength = totalLength;
    }

    public long getSubmittedCount() {
        return size;
    }

    public long getProcessedCount() {
        return count;
    }

    public long getModifiedCount() {
        return totalLength;
    }
}
