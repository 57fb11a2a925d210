/*
 * The defaults report a writable, untruncated result of size zero, and reset does nothing.
 */
package app.utils.docsview;

public interface ResultSet {
    default boolean isReadOnly() { return false; }

    default boolean isTruncated() { return false; }

    default void reset() {}

    default long getTotalSize() { return 0L; }

    default long getSize() { return 0L; }
}
