package t3.utils.docexport.collection;

/**
 * Counts what an export wrote: documents written and documents skipped (e.g. already present).
 */
public interface WriteCounter {

    void addWritten(long count);

    void addSkipped(long count);
}
