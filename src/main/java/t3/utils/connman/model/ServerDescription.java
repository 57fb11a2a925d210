package t3.utils.connman.model;

import java.util.Objects;

/**
 * One MongoDB server of a connection: host and port.
 */
public class ServerDescription {

    public static final int DEFAULT_PORT = 27017;

    private final String host;
    private final int port;

    /** What the user noted about the server (shown after its address). */
    public String tag = "";

    public ServerDescription(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Reads "host", "host:port" or "[ipv6]:port".
     *
     * @throws IllegalArgumentException for an empty host or a port that is no number
     */
    public ServerDescription(final String text) {
        final String t = text == null ? "" : text.trim();
        final int colon = t.lastIndexOf(':');
        // A port is read only after a single colon, or after the closing bracket of a bracketed
        // host. "db1:27018" gives db1 and 27018, "[::1]:27018" gives ::1 and 27018, while a bare
        // "::1" and a bracketed host with no port get 27017.
        final boolean hasPort = colon > 0 && (t.indexOf(':') == colon || t.lastIndexOf(']') < colon && t.startsWith("["));
        // Brackets are dropped so the host is the bare IPv6 address; getLabel adds them back.
        this.host = (hasPort ? t.substring(0, colon) : t).replace("[", "").replace("]", "");
        // A missing or non-numeric port ("db1:") throws NumberFormatException, which is an
        // IllegalArgumentException.
        this.port = hasPort ? Integer.parseInt(t.substring(colon + 1).trim()) : DEFAULT_PORT;
        // Null and blank text both end here, because they are trimmed to "".
        if (host.isEmpty()) {
            throw new IllegalArgumentException("No host in '" + text + "'");
        }
    }

    public String getHost() {
        return host;
    }

    public String getHostName() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** host:port, the form a connection string lists it in. */
    public String getLabel() {
        // A host containing a colon is bracketed again, so ::1 with 27018 gives "[::1]:27018",
        // which the text constructor reads back.
        return (host.contains(":") ? "[" + host + "]" : host) + ":" + port;
    }

    @Override
    public boolean equals(final Object o) {
        // The host is compared ignoring case, matching the lowercased host in hashCode. The tag
        // and the subclass are not compared.
        return o instanceof ServerDescription && ((ServerDescription) o).host.equalsIgnoreCase(host)
                && ((ServerDescription) o).port == port;
    }

    @Override
    public int hashCode() {
        return Objects.hash(host.toLowerCase(), port);
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
