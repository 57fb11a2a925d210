package t3.utils.pylo.export;

import java.util.function.Consumer;

/**
 * A set of documents read by an export: prepared once (connecting or querying as needed), read
 * through a cursor, and closed. Sources that can't tell their size report -2.
 */
public interface QueryResultSet {

    /**
     * Prepares the set for reading; progress messages go to the consumer. Sources that need no
     * preparation keep this default, which hands on to {@link #open(Consumer)}.
     */
    default void prepare(Consumer log) {
        // Sources that override open get it run here without overriding prepare.
        open(log);
    }

    /**
     * Opens the source; by default there is nothing to open.
     */
    default void open(Consumer log) {
    }

    ResultCursor openCursor();

    /**
     * @return The number of documents, or a negative value when unknown; by default the weight
     */
    default long size() {
        // A source that overrides only getWeight reports that as its size.
        return getWeight();
    }

    /**
     * @return The source's weight in progress reports, -2 when unknown
     */
    default long getWeight() {
        // -2, the unknown value QueryHandle reports too.
        return -2L;
    }

    void close() throws Exception;

    String getDisplayString();
}
