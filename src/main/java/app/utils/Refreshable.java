package app.utils;

/**
 * Something whose contents can be read again on request.
 */
public interface Refreshable {

    /**
     * Returns nothing, so an implementation must report its own outcome.
     */
    void refresh();
}
