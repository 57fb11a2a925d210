package app.utils;

/**
 * A tab whose contents are kept in a file or the session and can be saved.
 */
public interface Refreshable2 {
}
