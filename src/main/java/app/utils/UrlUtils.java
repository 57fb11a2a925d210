package app.utils;

import java.net.URI;

/**
 * Reads web addresses given as text.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * The address as a URI.
     *
     * @throws IllegalArgumentException when the text is no valid address
     */
    public static URI toUri(String url) {
        // Surrounding whitespace is dropped first. A null url throws NullPointerException.
        return URI.create(url.trim());
    }

    public static URI parse(String url) {
        return toUri(url);
    }
}
