/*
 * Opens a new input stream on each call; callers close it.
 */
package t3.utils.ssl.providers;

import java.io.InputStream;

@FunctionalInterface
interface StreamSource {
    InputStream openStream() throws Exception;
}
