package t3.platform;

import java.io.IOException;
import java.net.URL;

public interface UrlReader {
    /**
     * Returns the content at the URL as a string. AppContext installs DefaultUrlReader by default.
     */
    String readUrl(URL url) throws IOException;
}
