package app.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Optional;

import org.pmw.tinylog.Logger;

import t3.utils.ssl.SslException;

/**
 * The name of this machine, and connections to web addresses with the application's timeouts.
 * The online services (update check, error reports, telemetry) are not reached from here: a
 * connection is opened only to a host on this machine, any other is refused with an IOException.
 */
public final class HostnameProvider {

    /**
     * Used separately for connecting and for each read, so one use can take longer than 30 seconds
     * in all.
     */
    private static final int TIMEOUT_MS = 30_000;

    private HostnameProvider() {
    }

    /**
     * This machine's host name, when it can be found.
     */
    public static Optional<String> getHostname() {
        try {
            // getLocalHost may need a name lookup and can be slow.
            return Optional.ofNullable(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e) {
            Logger.debug(e, "Unknown local host name");
            return Optional.empty();
        }
    }

    /**
     * A connection to the address; nothing is sent until the caller uses it.
     */
    public static URLConnection openUrlConnection(URL url) throws IOException {
        // The host is checked before openConnection, so nothing is opened for any other host.
        if (!isOnThisMachine(url.getHost())) {
            throw new IOException("Not reached from this machine: " + url.getHost());
        }
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    public static URLConnection openConnection(String url) throws IOException {
        return openUrlConnection(UrlUtils.toUri(url).toURL());
    }

    /**
     * A connection to an https address.
     *
     * @throws IOException when the address is not an https one
     */
    public static URLConnection openSecureConnection(String url) throws IOException, SslException {
        if (!url.regionMatches(true, 0, "https:", 0, 6)) {
            throw new IOException("Not a secure address: " + url);
        }
        return openConnection(url);
    }

    /**
     * Loopback, or this machine's own name.
     */
    static boolean isOnThisMachine(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        if (host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1") || host.equals("[::1]")) {
            return true;
        }
        // Compared by name, case-insensitively. The host is not resolved to an address.
        return getHostname().map(host::equalsIgnoreCase).orElse(false);
    }
}
