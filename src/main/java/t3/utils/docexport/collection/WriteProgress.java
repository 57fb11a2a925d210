package t3.utils.docexport.collection;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Running counts of one write: documents written and skipped. Safe to update from the writer's
 * bulk threads.
 */
public class WriteProgress implements WriteCounter {

    private final AtomicLong written = new AtomicLong();
    private final AtomicLong skipped = new AtomicLong();

    @Override
    public void addWritten(long count) {
        written.addAndGet(count);
    }

    @Override
    public void addSkipped(long count) {
        skipped.addAndGet(count);
    }

    public long getWritten() {
        return written.get();
    }

    public long getSkipped() {
        return skipped.get();
    }
}
