package app.utils;

/**
 * A tab whose contents are kept in a file or the session and can be saved.
 */
public interface SavableTab {

    /**
     * Asks, before the tab closes, whether work in it may be lost, and marks the request
     * cancelled when the user keeps the tab; by default nothing is lost and the tab may close.
     */
    default void confirmClose(SaveRequest request) {
        request.cancelled = false;
    }

    /**
     * Saves the tab's contents when asked to; by default there is nothing to save.
     */
    default void save(SaveRequest request) {
    }
}
