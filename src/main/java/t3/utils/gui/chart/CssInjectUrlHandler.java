package t3.utils.gui.chart;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.pmw.tinylog.Logger;

/**
 * Handler of the CSS inject protocol: the URL carries the stylesheet itself, URL-safe Base64
 * encoded after the protocol name (see {@link #toUrl(String)}), and the connection serves it.
 */
class CssInjectUrlHandler extends URLStreamHandler
{
    static final String PROTOCOL = "random-css-inject-protocol";

    /** Whether the factory is registered with {@link URL}; set on the first {@link #toUrl(String)}. */
    private static Boolean registered;

    final CssInjectUrlHandlerFactory owner;

    CssInjectUrlHandler(CssInjectUrlHandlerFactory owner)
    {
        this.owner = owner;
    }

    /** The URL that serves the given stylesheet text; registers the protocol with {@link URL} once. */
    static String toUrl(String css)
    {
        register();
        // Example: "a" is the single byte 0x61 and encodes as "YQ" (no "==" padding). The URL-safe
        // alphabet keeps '/' out of the path.
        return PROTOCOL + ":" + Base64.getUrlEncoder().withoutPadding().encodeToString(css.getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized void register()
    {
        // null means not tried yet. false is kept, so a failed registration is never retried and
        // later URLs simply do not load.
        if (registered == null)
        {
            try
            {
                URL.setURLStreamHandlerFactory(new CssInjectUrlHandlerFactory());
                registered = true;
            }
            catch (Error e)
            {
                // URL takes one factory per JVM; another one was set first.
                Logger.warn(e, "Could not register the " + PROTOCOL + " protocol; chart styles are not applied.");
                registered = false;
            }
        }
    }

    @Override
    protected URLConnection openConnection(URL url)
    {
        // Decoded only when the stylesheet is opened; text that is not valid Base64 throws
        // IllegalArgumentException here.
        final byte[] css = Base64.getUrlDecoder().decode(url.getPath());
        return new URLConnection(url)
        {
            @Override
            public void connect()
            {
                // There is nothing to open, since the bytes are already in memory.
                connected = true;
            }

            @Override
            public InputStream getInputStream()
            {
                return new ByteArrayInputStream(css);
            }

            @Override
            public String getContentType()
            {
                return "text/css";
            }

            @Override
            public int getContentLength()
            {
                return css.length;
            }
        };
    }
}
