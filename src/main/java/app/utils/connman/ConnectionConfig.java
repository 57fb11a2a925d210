package app.utils.connman;

import java.net.Proxy;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.common.base.Strings;
import inet.ipaddr.HostName;
import org.apache.commons.lang3.StringUtils;

import t3.utils.connman.config.ConnectionConfigParseException;
import t3.utils.ssh.Participant;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.ssh.FloatingWindow;

/**
 * A server to reach: its name, host and port, and the SSH login that a tunnel to it uses. A
 * MongoDB connection ({@link Connection3}) is one with more settings; an SSH credential keeps one
 * as its server description.
 */
public class ConnectionConfig implements app.resource.ResourceDetails {

    public static final int DEFAULT_PORT = 27017;

    /**
     * Instants print in the machine's zone, for example 2024-01-02 13:05:00.
     */
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    /**
     * Every new config gets a fresh random id. copyFrom never copies the id, so the copy
     * constructor keeps its own new one.
     */
    protected UUID id = UUID.randomUUID();
    protected String name = "";
    protected String host = "localhost";
    protected int port = DEFAULT_PORT;
    protected String username = "";
    protected final Connection3.Secret password = new Connection3.Secret();
    protected String databaseName = "";
    protected boolean exposed;
    protected boolean managed;
    protected boolean restricted;
    protected boolean copyable = true;
    protected boolean copyPassword;
    protected final List<String> serverAddresses = new ArrayList<>();
    protected ConnectionSource source;

    // SSH tunnel settings
    protected boolean sshEnabled;
    protected String sshHost = "";
    protected int sshPort = 22;
    protected String sshUsername = "";
    protected FloatingWindow sshAuthType = FloatingWindow.PASSWORD;
    protected EncryptedSecret sshPassword = new EncryptedSecret();
    protected String sshKeyPath = "";
    protected boolean sshKeyProtected;
    protected EncryptedSecret sshPassphrase = new EncryptedSecret();
    protected Proxy proxy = Proxy.NO_PROXY;

    /** The folder of the connection tree the connection is in; {@code null} at the top. */
    protected String parentId;
    /** The shared resource holding the connection at the sharing service; null when not shared. */
    protected transient sharing.invitations.FolderResource folderResource;

    public ConnectionConfig() {
    }

    public ConnectionConfig(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    /** A copy with a new id. */
    public ConnectionConfig(final ConnectionConfig from) {
        copyFrom(from);
    }

    /**
     * This copies everything except id, parentId and folderResource. The SSH secrets and the proxy
     * are shared by reference, while the password value is set into this object's own Secret.
     */
    protected void copyFrom(final ConnectionConfig from) {
        name = from.name;
        host = from.host;
        port = from.port;
        username = from.username;
        password.set(from.password.get());
        databaseName = from.databaseName;
        exposed = from.exposed;
        managed = from.managed;
        restricted = from.restricted;
        copyable = from.copyable;
        copyPassword = from.copyPassword;
        // The list is cleared first, so copying into an existing config replaces its addresses
        // instead of adding to them.
        serverAddresses.clear();
        serverAddresses.addAll(from.serverAddresses);
        source = from.source;
        sshEnabled = from.sshEnabled;
        sshHost = from.sshHost;
        sshPort = from.sshPort;
        sshUsername = from.sshUsername;
        sshAuthType = from.sshAuthType;
        sshPassword = from.sshPassword;
        sshKeyPath = from.sshKeyPath;
        sshKeyProtected = from.sshKeyProtected;
        sshPassphrase = from.sshPassphrase;
        proxy = from.proxy;
    }

    /**
     * Reads "host:port" (or a bare host, which gets port 22, the SSH port these descriptions are
     * kept for).
     */
    public static ConnectionConfig parse(final String text) throws ConnectionConfigParseException {
        if (Strings.isNullOrEmpty(text)) {
            throw new ConnectionConfigParseException("Empty server description");
        }
        final HostName hostName = parseHostName(text);
        if (hostName == null) {
            throw new ConnectionConfigParseException("Not a host: " + text);
        }
        final Integer port = hostName.getPort();
        // A bare host gets 22, not DEFAULT_PORT (27017), because these descriptions are for SSH
        // servers.
        return new ConnectionConfig(hostName.getHost(), port == null ? 22 : port);
    }

    /** The host (and optional port) of the text, or null when it is no valid host name. */
    public static HostName parseHostName(final String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        // The text is trimmed before parsing. For example, "host1:2222" gives host "host1" and
        // port 2222.
        final HostName hostName = new HostName(text.trim());
        return hostName.isValid() ? hostName : null;
    }

    /** The port 1..65535 in the text, or null. */
    public static Integer parsePort(final String text) {
        try {
            // Null text lands in the NullPointerException catch. " 80 " gives 80, while "0" and
            // "65536" give null.
            final int port = Integer.parseInt(text.trim());
            return port > 0 && port <= 65535 ? port : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    public static String formatTimestamp(final Instant instant) {
        return instant == null ? "" : TIMESTAMP.format(instant);
    }

    /** The database name, with the connection's name as a qualifier: "database (connection)". */
    public static org.eclipse.jface.viewers.StyledString databaseLabel(final Connection3 connection, final String database) {
        return qualifiedLabel(connection, Strings.nullToEmpty(database));
    }

    /** "database.collection" with the connection's name as a qualifier. */
    public static org.eclipse.jface.viewers.StyledString collectionLabel(final Connection3 connection, final String database, final String collection) {
        return qualifiedLabel(connection, database + "." + collection);
    }

    private static org.eclipse.jface.viewers.StyledString qualifiedLabel(final ConnectionConfig connection, final String name) {
        final org.eclipse.jface.viewers.StyledString label = new org.eclipse.jface.viewers.StyledString(name);
        if (connection != null) {
            label.append(" (" + connection.getName() + ")", org.eclipse.jface.viewers.StyledString.QUALIFIER_STYLER);
        }
        return label;
    }

    /** "database (connection)". */
    public static String formatDatabaseName(final ConnectionConfig connection, final String database) {
        // A null connection gives the database alone, with null turned into "". For example, "db"
        // with connection "Prod" gives "db (Prod)".
        return connection == null ? Strings.nullToEmpty(database) : database + " (" + connection.getName() + ")";
    }

    /** "database.collection (connection)". */
    public static String formatCollectionName(final ConnectionConfig connection, final String database, final String collection) {
        return formatDatabaseName(connection, database + "." + collection);
    }

    public static String formatTableName(final ConnectionConfig connection, final String table) {
        return formatDatabaseName(connection, table);
    }

    public static String formatColumnName(final ConnectionConfig connection, final String table, final String column) {
        // The column is shown as "table.column (connection)".
        return formatCollectionName(connection, table, column);
    }

    /**
     * Where the connection is kept: a saved connection is kept on this machine, in no shared
     * folder.
     */
    public app.resource.ResourceInfo getResourceInfo() {
        // This is rebuilt from the id on every call, and getModifiedAt reads from it.
        return app.resource.ResourceInfo.local(String.valueOf(id));
    }

    /**
     * The connection as an entry of the explorer tree: its name, kind and resource entry.
     */
    public sharing.invitations.FolderResource getResource() {
        final sharing.invitations.FolderResource resource = new sharing.invitations.FolderResource();
        resource.setName(getName());
        // Any SqlConnection is SQL and everything else is MongoDB. getConnectionContext and
        // getServerType make the same check, so all three must stay in step.
        resource.setResourceType(this instanceof t3.veltavio.connection.SqlConnection
                ? app.resource.ConnectionContext.SQL_CONNECTION : app.resource.ConnectionContext.MONGODB_CONNECTION);
        resource.setMetadata(getResourceInfo());
        return resource;
    }

    @Override
    public UUID getUuid() {
        return getId();
    }

    /** Connections are no saved-entry kind of their own: {@code UNKNOWN}. */
    @Override
    public app.resource.ResourceType getResourceType() {
        return app.resource.ResourceType.UNKNOWN;
    }

    @Override
    public app.resource.ConnectionContext getConnectionContext() {
        return this instanceof t3.veltavio.connection.SqlConnection
                ? app.resource.ConnectionContext.SQL_CONNECTION : app.resource.ConnectionContext.MONGODB_CONNECTION;
    }

    /** The connection as it is sent when shared: {@link #toXml()}. */
    @Override
    public String getContent() {
        return toXml();
    }

    @Override
    public app.resource.TypeDescriptor getTypeDescriptor() {
        return getConnectionContext();
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    @Override
    public void setParentId(final UUID parentId) {
        // A null id puts the connection at the top of the tree.
        this.parentId = parentId == null ? null : parentId.toString();
    }

    @Override
    public Instant getModifiedAt() {
        return getResourceInfo().getModifiedAt();
    }

    /** A copy under a new id, without the password unless the connection allows copying it. */
    @Override
    public app.resource.ResourceDetails duplicate() {
        // The XML round trip makes the copy independent of this object. The copy gets a new id and
        // no shared-folder link. Only the copy loses its password; this object keeps it.
        final ConnectionConfig copy = (ConnectionConfig) app.utils.XStreamFactory.fromXML(app.utils.XStreamFactory.toXml(this));
        copy.id = UUID.randomUUID();
        copy.folderResource = null;
        if (!canCopyPassword()) {
            copy.clearPassword();
        }
        return copy;
    }

    /** The connection's settings as XML, without the password unless copying it is allowed. */
    @Override
    public String toXml() {
        // This reuses duplicate() for the password rule, then puts back this connection's id, so
        // the XML names the same connection.
        final ConnectionConfig copy = (ConnectionConfig) duplicate();
        copy.id = id;
        return app.utils.XStreamFactory.toXml(copy);
    }

    @Override
    public sharing.invitations.FolderResource getFolderResource() {
        return folderResource;
    }

    @Override
    public void setFolderResource(final sharing.invitations.FolderResource folderResource) {
        this.folderResource = folderResource;
    }

    /** The kind of server the connection goes to. */
    public ServerType getServerType() {
        return this instanceof t3.veltavio.connection.SqlConnection ? ServerType.SQL : ServerType.MONGODB;
    }

    public UUID getId() {
        return id;
    }

    public void setId(final UUID id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = Strings.nullToEmpty(name);
    }

    /** The name, or host:port when the connection has none. */
    public String getDisplayName() {
        // A blank name shows the address, for example "localhost:27017".
        return StringUtils.isBlank(name) ? getAddress() : name;
    }

    /** The display name, with the address appended when asked. */
    public String getLabel(final boolean withAddress) {
        // With a name and withAddress set, this gives "Prod (localhost:27017)". Without a name it
        // gives the address once, not twice.
        return withAddress && !StringUtils.isBlank(name) ? name + " (" + getAddress() + ")" : getDisplayName();
    }

    public String getHost() {
        return host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    /** host:port. */
    public String getAddress() {
        return host + ":" + port;
    }

    /** The servers to reach; a plain server description has its host alone. */
    public List<?> getHosts() {
        // This is a one-element list that cannot be changed.
        return List.of(host);
    }

    /** Where the connection was imported from, or null for one made here. */
    public ConnectionSource getSource() {
        return source;
    }

    public List<String> getServerAddresses() {
        // This returns the live list, so a caller's changes alter this config.
        return serverAddresses;
    }

    public void addServerAddress(final String address) {
        serverAddresses.add(address);
    }

    /** How the server is logged in to; a plain server description uses none. */
    public AuthMechanism getAuthMechanism() {
        return AuthMechanism.NONE;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = Strings.nullToEmpty(username);
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(final String databaseName) {
        this.databaseName = Strings.nullToEmpty(databaseName);
    }

    public boolean hasPassword() {
        return password.hasValue();
    }

    /** Sets the password; a true wipe clears the given array afterwards. */
    public void setPassword(final char[] value, final boolean wipe) {
        password.set(value);
        Connection3.Secret.wipe(value, wipe);
    }

    public void clearPassword() {
        password.clear();
    }

    /** Drops user name and password. */
    public void clearCredentials() {
        username = "";
        password.clear();
    }

    public boolean usesAuthentication() {
        // An empty user name means no login, whatever password is set.
        return !Strings.isNullOrEmpty(username);
    }

    public boolean isCopyable() {
        return copyable;
    }

    public boolean canCopyPassword() {
        return copyPassword;
    }

    public boolean isExposed() {
        return exposed;
    }

    public void setExposed(final boolean exposed) {
        this.exposed = exposed;
    }

    public boolean isManaged() {
        return managed;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isSshEnabled() {
        return sshEnabled;
    }

    public void setSshEnabled(final boolean sshEnabled) {
        this.sshEnabled = sshEnabled;
    }

    public void enableSshTunnel() {
        setSshEnabled(true);
    }

    public void disableSshTunnel() {
        setSshEnabled(false);
    }

    /** Reaches the server directly: no SSH tunnel, no proxy. */
    public void disableAllTunnels() {
        setSshEnabled(false);
        setProxy(null);
    }

    public void setSshHost(final String sshHost) {
        this.sshHost = Strings.nullToEmpty(sshHost);
    }

    /** Takes the port as text; text that is no port leaves 22. */
    public void setSshPort(final String sshPort) {
        final Integer p = parsePort(sshPort);
        // "2222" gives 2222, while "abc", "" or "70000" give 22. Bad text replaces an earlier port
        // with 22 rather than keeping it.
        this.sshPort = p == null ? 22 : p;
    }

    public void setSshUsername(final String sshUsername) {
        this.sshUsername = Strings.nullToEmpty(sshUsername);
    }

    public void setSshAuthType(final FloatingWindow sshAuthType) {
        this.sshAuthType = sshAuthType;
    }

    /** Sets the SSH password (kept encrypted); a true wipe clears the given array afterwards. */
    public void setSshPassword(final char[] value, final boolean wipe) {
        sshPassword = new EncryptedSecret(value, wipe);
    }

    public void setSshKeyPath(final String sshKeyPath) {
        this.sshKeyPath = Strings.nullToEmpty(sshKeyPath);
        // Setting a key path always switches the auth type to PRIVATE_KEY, even for an empty path.
        // To choose another type, call setSshAuthType after this.
        this.sshAuthType = FloatingWindow.PRIVATE_KEY;
    }

    public void setSshKeyProtected(final boolean sshKeyProtected) {
        this.sshKeyProtected = sshKeyProtected;
    }

    public void setSshPassphrase(final char[] value, final boolean wipe) {
        sshPassphrase = new EncryptedSecret(value, wipe);
    }

    /** How the SSH server itself is reached; direct unless set. */

    public Proxy getProxy() {
        return proxy;
    }

    public void setProxy(final Proxy proxy) {
        // Null is stored as NO_PROXY, so a proxy set here is never null.
        this.proxy = proxy == null ? Proxy.NO_PROXY : proxy;
    }

    /** The SSH tunnel settings of this server, read live from its fields. */
    public Participant getParticipant() {
        // The returned view reads the fields on every call, so later setter calls show through it.
        return new Participant() {
            @Override
            public boolean isTunnelEnabled() {
                return sshEnabled;
            }

            @Override
            public String getHost() {
                return sshHost;
            }

            @Override
            public int getPort() {
                return sshPort;
            }

            @Override
            public FloatingWindow getAuthMode() {
                return sshAuthType;
            }

            @Override
            public String getUsername() {
                return sshUsername;
            }

            @Override
            public EncryptedSecret getPassword() {
                return sshPassword;
            }

            @Override
            public boolean isUsePrivateKeyPassword() {
                return sshKeyProtected;
            }

            @Override
            public EncryptedSecret getPrivateKeyPassphrase() {
                return sshPassphrase;
            }

            @Override
            public String getPrivateKeyPath() {
                return sshKeyPath;
            }

            @Override
            public String getConnectionKey() {
                // The key changes when the user, host, port, auth type or key path changes.
                // Passwords and the passphrase are not part of it.
                return sshUsername + "@" + sshHost + ":" + sshPort + "/" + sshAuthType + ":" + sshKeyPath;
            }
        };
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
