package app.utils.connman;

import java.util.Collection;
import java.util.List;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import inet.ipaddr.HostName;
import org.apache.commons.math3.util.Pair;

import t3.utils.connman.model.ConnectionFormatException;

/**
 * What the managers of saved connections (MongoDB and SQL) have in common: reading server
 * addresses and writing them back as a connection string.
 */
public abstract class ConnectionFinderBase {

    private final ConnectionListReader fileReader = new ConnectionListReader(this::listSaved);
    private final ConnectionResources manager = new ConnectionResources(this::listSaved);

    /** Reads connection list files, and gives the connections saved on this machine. */
    public ConnectionListReader getFileReader() {
        return fileReader;
    }

    /** The connections of this kind as entries of the explorer tree. */
    public ConnectionResources getManager() {
        return manager;
    }

    /** The connections of this kind saved on this machine; none unless the manager keeps some. */
    protected List<? extends ConnectionConfig> listSaved() {
        return List.of();
    }

    /** "host:port", or a bare host whose port is then null. */
    Pair<String, Integer> parseHostPort(String hostPort) throws ConnectionFormatException {
        HostName hostName = ConnectionConfig.parseHostName(hostPort);
        if (hostName == null) {
            throw new ConnectionFormatException("Not a host: " + hostPort);
        }
        return new Pair<>(hostName.getHost(), hostName.getPort());
    }

    /** The comma separated hosts, trimmed, empty ones left out. */
    List<String> splitHosts(String hosts) {
        return Splitter.on(',').trimResults().omitEmptyStrings().splitToList(Strings.nullToEmpty(hosts));
    }

    /**
     * "user:password@host:port/database?appName=name", each part only when asked for and set.
     */
    String buildConnectionString(ConnectionConfig model, boolean includeUser, boolean includePassword,
            boolean appNameOverride, boolean includeDb) {
        StringBuilder sb = new StringBuilder();
        if (includeUser && !Strings.isNullOrEmpty(model.getUsername())) {
            sb.append(encodeCredential(model.getUsername()));
            if (includePassword && model.hasPassword()) {
                String secret = model.password.withChars(String::new);
                sb.append(':').append(encodeCredential(secret));
            }
            sb.append('@');
        }
        sb.append(model.getAddress());
        if (includeDb && !Strings.isNullOrEmpty(model.getDatabaseName())) {
            sb.append('/').append(model.getDatabaseName());
        }
        if (appNameOverride && !Strings.isNullOrEmpty(model.getName())) {
            sb.append("?appName=").append(model.getName());
        }
        return sb.toString();
    }

    /** Percent-encodes a user name or password for the user info part of a connection string. */
    private static String encodeCredential(String s) {
        return UrlEscapers.urlFormParameterEscaper().escape(s).replace("+", "%20");
    }

    /** The connection strings of the servers, comma separated. */
    String buildConnectionString(Collection<? extends ConnectionConfig> connection, boolean includeUser,
            boolean includePassword, boolean appNameOverride, boolean includeDb) {
        StringBuilder sb = new StringBuilder();
        for (ConnectionConfig c : connection) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(buildConnectionString(c, includeUser, includePassword, appNameOverride, includeDb));
        }
        return sb.toString();
    }
}
