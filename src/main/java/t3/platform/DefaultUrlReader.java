package t3.platform;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The default {@link UrlReader}: reads the whole content at a URL as UTF-8 text.
 */
public class DefaultUrlReader implements UrlReader {

    @Override
    public String readUrl(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
