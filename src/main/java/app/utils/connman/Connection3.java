package app.utils.connman;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;
import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import com.google.common.base.Strings;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.connection.SocketStreamFactory;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.credential.CredentialData;
import t3.utils.connman.model.ServerDescription;
import t3.utils.connman.hosts.ServerConfig;
import t3.utils.connman.model.ServerEntry;
import t3.utils.connman.net.DeferredSslSocket;
import t3.utils.connman.net.TlsProtocol;
import t3.utils.connman.net.TunnelSocketFactory;
import t3.utils.ssl.CertificateUtils;
import t3.utils.ssl.RootCertSource;
import t3.utils.ssl.SslException;
import t3.utils.shortcut.ActionId;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.executable.SourceType;
import t3.utils.executable.ToolDefinition;
import t3.utils.store.AppSettings;
import t3.utils.swt.UiThread;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * A saved MongoDB connection: its servers, authentication, TLS, SSH tunnel, read preference and
 * timeouts. {@link #toClientSettings()} turns it into the driver's settings.
 */
public class Connection3 extends ConnectionConfig {

    /** Socket timeout of a new connection, in milliseconds (0 would wait forever). */
    private static final int DEFAULT_SOCKET_TIMEOUT = 60_000;

    // Package-private: LegacyConnectionUpgrade rewrites these while reading old files.
    AuthMechanism authMechanism = AuthMechanism.DEFAULT;
    RootCertSource certSource = RootCertSource.DEFAULT;
    ClusterType clusterType = ClusterType.STANDALONE;
    ReadPreference readPreference = ReadPreference.DEFAULT;
    String replicaSetName = "";
    String savedReplicaSetName = "";
    ReadPreference savedShardReadPreference = ReadPreference.DEFAULT;
    ReadPreference savedSrvReadPreference = ReadPreference.DEFAULT;
    boolean sslEnabled;
    TlsProtocol tlsProtocol;
    UriScheme uriScheme = UriScheme.DEFAULT;

    private final List<ServerDescription> hosts = new ArrayList<>();
    private final List<ServerDescription> mongosHosts = new ArrayList<>();
    private String authSource = "";
    private String realm = "";
    private String kdc = "";
    private String gssapiServiceName = "";
    private boolean canonicalizeHostname;
    private String awsSessionToken = "";
    private boolean allowInvalidHostnames;
    private final List<String> caFiles = new ArrayList<>();
    private String clientCertPath = "";
    private String clientKeyPath = "";
    private boolean clientKeyPasswordPrompted;
    private int connectTimeout = 10_000;
    private int socketTimeout = DEFAULT_SOCKET_TIMEOUT;
    private boolean showAllDatabases = true;
    private boolean showAuthDatabase = true;
    private String[] visibleDatabases = new String[0];
    private boolean readOnly;
    private boolean compatibilityMode;
    /** The connection's own Collection History setting; the global default unless set for it. */
    private HistoryPolicy historyPolicy = new HistoryPolicy(HistorySetting.GLOBAL_DEFAULT, false, false);
    /** The quick connect shortcut that opens this connection, or null when it has none. */
    private ActionId shortcutAction;
    private boolean transientConnection;
    private String serverVersion = "";
    /** Per-connection query sizes; null means the global setting. */
    private Integer batchSize;
    private Integer pageSize;
    private Integer documentLimit;
    private boolean globalToolSettings = true;
    private boolean globalShellSettings = true;

    public Connection3() {
    }

    /** A copy of the connection (new id). */
    public Connection3(final Connection3 from) {
        // The lists are new, but they hold the same ServerDescription objects; visibleDatabases is
        // cloned, and the HistoryPolicy is shared.
        super(from);
        // The shortcut, the transient flag and the server version are not copied, so the copy
        // starts with none, false and "".
        authMechanism = from.authMechanism;
        certSource = from.certSource;
        clusterType = from.clusterType;
        readPreference = from.readPreference;
        replicaSetName = from.replicaSetName;
        savedReplicaSetName = from.savedReplicaSetName;
        savedShardReadPreference = from.savedShardReadPreference;
        savedSrvReadPreference = from.savedSrvReadPreference;
        sslEnabled = from.sslEnabled;
        tlsProtocol = from.tlsProtocol;
        uriScheme = from.uriScheme;
        hosts.addAll(from.hosts);
        mongosHosts.addAll(from.mongosHosts);
        authSource = from.authSource;
        realm = from.realm;
        kdc = from.kdc;
        gssapiServiceName = from.gssapiServiceName;
        canonicalizeHostname = from.canonicalizeHostname;
        awsSessionToken = from.awsSessionToken;
        allowInvalidHostnames = from.allowInvalidHostnames;
        caFiles.addAll(from.caFiles);
        clientCertPath = from.clientCertPath;
        clientKeyPath = from.clientKeyPath;
        clientKeyPasswordPrompted = from.clientKeyPasswordPrompted;
        connectTimeout = from.connectTimeout;
        socketTimeout = from.socketTimeout;
        showAllDatabases = from.showAllDatabases;
        showAuthDatabase = from.showAuthDatabase;
        visibleDatabases = from.visibleDatabases.clone();
        readOnly = from.readOnly;
        compatibilityMode = from.compatibilityMode;
        historyPolicy = from.historyPolicy;
        batchSize = from.batchSize;
        pageSize = from.pageSize;
        documentLimit = from.documentLimit;
        globalToolSettings = from.globalToolSettings;
        globalShellSettings = from.globalShellSettings;
    }

    public static int defaultSocketTimeout() {
        return DEFAULT_SOCKET_TIMEOUT;
    }

    public static String getDefaultRealm() {
        return "";
    }

    public static String getDefaultGssapiServiceName() {
        return "mongodb";
    }

    public static String getDefaultKerberosServiceName() {
        return getDefaultGssapiServiceName();
    }

    /** "a, b" to [a, b]; blank parts are dropped. */
    public static String[] splitDatabases(final String text) {
        // "a, ,b" gives [a, b]; null or "" gives an empty array.
        return Arrays.stream(Strings.nullToEmpty(text).split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .toArray(String[]::new);
    }

    public static String joinDatabases(final String[] databases) {
        // The reverse of splitDatabases(): [a, b] gives "a, b", and null gives "".
        return databases == null ? "" : String.join(", ", databases);
    }

    // ---- servers

    /** The servers (ServerDescription) a connection starts from. */
    public List<ServerDescription> getHosts() {
        return hosts;
    }

    public List<ServerDescription> getServers() {
        return hosts;
    }

    /** Makes the connection a single-server one. */
    public void addHost(final ServerDescription server) {
        // Replaces every server; host and port follow the new one.
        hosts.clear();
        hosts.add(server);
        host = server.getHost();
        port = server.getPort();
    }

    public void setStandaloneServer(final ServerDescription server) {
        addHost(server);
    }

    /** Adds one seed server of a replica set or sharded cluster. */
    public void addSeedHost(final String seedHost, final int seedPort) {
        // Appends, so host and port keep following the first server.
        hosts.add(new ServerDescription(seedHost, seedPort));
        keepFirstServer();
    }

    public void setHostConfigs(final List<ServerEntry> servers) {
        hosts.clear();
        hosts.addAll(servers);
        keepFirstServer();
    }

    /** Host and port (kept in the saved file) follow the first server. */
    void keepFirstServer() {
        if (!hosts.isEmpty()) {
            host = hosts.get(0).getHost();
            port = hosts.get(0).getPort();
        }
    }

    /** The servers, each from a host and port. */
    public void setHosts(final ConnectionConfig[] servers) {
        hosts.clear();
        for (ConnectionConfig c : servers) {
            hosts.add(new ServerDescription(c.getHost(), c.getPort()));
        }
        keepFirstServer();
    }

    public void setMongosHosts(final List<ServerDescription> servers) {
        mongosHosts.clear();
        mongosHosts.addAll(servers);
    }

    /** One server from host and port text; a port that is no number gives 27017. */
    public void setHostAndPort(final String hostText, final String portText) {
        final Integer p = parsePort(Strings.nullToEmpty(portText));
        addHost(new ServerDescription(StringUtils.defaultIfBlank(hostText, "localhost"), p == null ? DEFAULT_PORT : p));
    }

    /** Servers from a comma-separated host list and one port for those without their own. */
    public void setServers(final String hostList, final String portText) {
        final Integer p = parsePort(Strings.nullToEmpty(portText));
        hosts.clear();
        // The host list is split like a database list: on commas, trimmed, with blank entries
        // dropped.
        for (String h : splitDatabases(hostList)) {
            final ServerDescription d = new ServerDescription(h);
            // An entry with its own ":" keeps its port, otherwise it takes the given port; with no
            // valid port the entry is parsed as written. "a:27018, b" with "27019" gives a:27018
            // and b:27019.
            hosts.add(h.contains(":") || p == null ? d : new ServerDescription(d.getHost(), p));
        }
        keepFirstServer();
        // More than one server makes it a replica set; a single server leaves the cluster type as
        // it was.
        if (hosts.size() > 1) {
            clusterType = ClusterType.REPLICA_SET;
        }
    }

    /** Drops duplicate servers, keeping their first order. */
    public void normalize() {
        // Duplicates are found by ServerDescription.equals. The first server stays first, so host
        // and port still match it.
        final List<ServerDescription> distinct = hosts.stream().distinct().collect(Collectors.toList());
        hosts.clear();
        hosts.addAll(distinct);
    }

    /** How the driver reaches the servers: one server directly (SINGLE) or as a replica set or cluster. */
    public com.mongodb.connection.ClusterConnectionMode getClusterConnectionMode() {
        // Built from the same string as the driver settings, so a standalone non-SRV connection
        // (directConnection=true) gives SINGLE.
        return com.mongodb.connection.ClusterSettings.builder()
                .applyConnectionString(new ConnectionString(connectionString(false))).build().getMode();
    }

    public ClusterType getClusterType() {
        return clusterType;
    }

    public void setClusterType(final ClusterType clusterType) {
        this.clusterType = clusterType;
    }

    public String getReplicaSetName() {
        return replicaSetName;
    }

    public void setReplicaSetName(final String replicaSetName) {
        this.replicaSetName = Strings.nullToEmpty(replicaSetName);
    }

    public ReadPreference getReadPreference() {
        return readPreference;
    }

    public void setReadPreference(final ReadPreference readPreference) {
        this.readPreference = readPreference;
    }

    public UriScheme getUriScheme() {
        return uriScheme;
    }

    public void setUriScheme(final UriScheme uriScheme) {
        this.uriScheme = uriScheme;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(final int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(final int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** Whether the connection is locked to reading. */
    public boolean isLocked() {
        return readOnly;
    }

    public boolean isReadOnlyLocked() {
        return readOnly;
    }

    public void setReadOnly(final boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setCompatibilityMode(final boolean compatibilityMode) {
        this.compatibilityMode = compatibilityMode;
    }

    /** The connection's own compatibility setting. */
    public Connection3 getVersionInfo() {
        return this;
    }

    /** Whether and what the Collection History records for this connection. */
    public HistoryPolicy getCapabilities() {
        return historyPolicy;
    }

    /**
     * The collection the JSON editor's history area names for this connection's Collection
     * History; the connection keeps no such collection of its own, so none (null).
     */
    public String getBucket(boolean forHistory) {
        return null;
    }

    public boolean isCompatibilityMode() {
        return compatibilityMode;
    }

    // ---- authentication

    @Override
    public AuthMechanism getAuthMechanism() {
        return authMechanism;
    }

    /** The driver's name of the authentication mechanism, null for none. */
    public String getAuthString() {
        return authMechanism.getAuthString();
    }

    public AuthMechanism getAuthType() {
        return authMechanism;
    }

    public void setAuthMechanism(final AuthMechanism authMechanism) {
        this.authMechanism = authMechanism;
    }

    public String getAuthSource() {
        return authSource;
    }

    public String getAuthDatabase() {
        return authSource;
    }

    public void setAuthSource(final String authSource) {
        this.authSource = Strings.nullToEmpty(authSource);
    }

    public void setAuthDatabase(final String authDatabase) {
        setAuthSource(authDatabase);
    }

    public String getUserName() {
        return getUsername();
    }

    public void setUserName(final String userName) {
        setUsername(userName);
    }

    public Secret getPassword() {
        return password;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(final String realm) {
        this.realm = Strings.nullToEmpty(realm);
    }

    public String getKerberosRealm() {
        return realm;
    }

    public String getKdc() {
        return kdc;
    }

    public String getKerberosKdc() {
        return kdc;
    }

    public void setKdc(final String kdc) {
        this.kdc = Strings.nullToEmpty(kdc);
    }

    public String getGssapiServiceName() {
        return gssapiServiceName;
    }

    public String getKerberosServiceName() {
        return gssapiServiceName;
    }

    public boolean hasGssapiServiceName() {
        return !gssapiServiceName.isEmpty();
    }

    public void setGssapiServiceName(final String name) {
        this.gssapiServiceName = Strings.nullToEmpty(name);
    }

    public void setServiceName(final String name) {
        setGssapiServiceName(name);
    }

    public boolean getCanonicalizeHostName() {
        return canonicalizeHostname;
    }

    public void setCanonicalizeHostname(final boolean canonicalizeHostname) {
        this.canonicalizeHostname = canonicalizeHostname;
    }

    public String getAwsSessionToken() {
        return awsSessionToken;
    }

    public void setAwsSessionToken(final String token) {
        this.awsSessionToken = Strings.nullToEmpty(token);
    }

    public void setSessionToken(final String token) {
        setAwsSessionToken(token);
    }

    public void setShowAllDatabases(final boolean showAllDatabases) {
        this.showAllDatabases = showAllDatabases;
    }

    public boolean isShowAllDatabases() {
        return showAllDatabases;
    }

    public void setShowAuthDatabase(final boolean showAuthDatabase) {
        this.showAuthDatabase = showAuthDatabase;
    }

    public boolean isShowAuthDatabase() {
        return showAuthDatabase;
    }

    public void setVisibleDatabases(final String[] databases) {
        // Stored and returned as copies, so callers cannot change the array held here; null
        // becomes an empty array.
        this.visibleDatabases = databases == null ? new String[0] : databases.clone();
    }

    public String[] getVisibleDatabases() {
        return visibleDatabases.clone();
    }

    // ---- TLS and SSH

    public boolean usesSsl() {
        return sslEnabled;
    }

    String getClientCertificatePath() {
        return clientCertPath;
    }

    String getClientKeyPath() {
        return clientKeyPath;
    }

    boolean isClientKeyPasswordPrompted() {
        return clientKeyPasswordPrompted;
    }

    public void setSslEnabled(final boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    /** A null value (unknown) leaves TLS off. */
    public void setSslEnabled(final Boolean sslEnabled) {
        // null and FALSE both turn TLS off.
        this.sslEnabled = Boolean.TRUE.equals(sslEnabled);
    }

    public void setSsl(final boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public void setAllowInvalidHostnames(final boolean allow) {
        this.allowInvalidHostnames = allow;
    }

    public void setCertSource(final RootCertSource certSource) {
        this.certSource = certSource;
    }

    /** The CA certificate files (PEM) for {@link RootCertSource#FROM_FILE}. */
    public List<String> getCaFiles() {
        return caFiles;
    }

    public void setCaPath(final String caPath) {
        // A null or empty path leaves no CA file at all.
        caFiles.clear();
        if (!Strings.isNullOrEmpty(caPath)) {
            caFiles.add(caPath);
        }
    }

    public void setSslCertPath(final String path) {
        this.clientCertPath = Strings.nullToEmpty(path);
    }

    public void setClientCertificatePath(final String path) {
        setSslCertPath(path);
    }

    public void setClientKeyPath(final String path) {
        this.clientKeyPath = Strings.nullToEmpty(path);
    }

    /** Whether the password of the client key is asked for when connecting. */
    public void setClientKeyPasswordPrompted(final boolean prompted) {
        this.clientKeyPasswordPrompted = prompted;
    }

    public boolean usesSsh() {
        return sshEnabled;
    }

    // ---- labels

    /** The name, with the server list when asked ("name (host:port)"). */
    public String getDisplayName(final boolean withServers) {
        return withServers ? getDisplayName() + " (" + serverList() + ")" : getDisplayName();
    }

    @Override
    public String getDisplayName() {
        // With a blank name the server list stands in for it.
        return StringUtils.isBlank(name) ? serverList() : name;
    }

    /** The servers as "host:port,host:port". */
    public String toShortString() {
        return serverList();
    }

    /** The connection's id as text, the key of per-connection stores. */
    public String getServerId() {
        return getId().toString();
    }

    /** Name, servers, and for logs whether the password is shown (never its value). */
    public String describe(final boolean withServers) {
        final StringBuilder sb = new StringBuilder(getDisplayName(withServers));
        if (authMechanism != AuthMechanism.NONE) {
            sb.append(" [").append(authMechanism.getDisplayName());
            if (!getUsername().isEmpty()) {
                sb.append(", user ").append(getUsername());
            }
            sb.append(']');
        }
        return sb.toString();
    }

    /** "host:port,host:port" of the servers, or of host and port when none are listed. */
    private String serverList() {
        // Without listed servers the single host and port are used.
        return hosts.isEmpty() ? getAddress() : hosts.stream().map(ServerDescription::getLabel).collect(Collectors.joining(","));
    }

    // ---- driver settings

    /**
     * The connection string of these settings, password left out (the driver gets the credential
     * separately).
     */
    public String getConnectionString() {
        return connectionString(true);
    }

    /** The connection string; without the user for the driver, which gets the whole credential apart. */
    private String connectionString(final boolean withUser) {
        final StringBuilder sb = new StringBuilder(uriScheme == UriScheme.SRV ? "mongodb+srv://" : "mongodb://");
        // The user is written URL-encoded and only when a mechanism is set; getConnectionString()
        // includes it, the driver's string does not.
        if (withUser && !getUsername().isEmpty() && authMechanism != AuthMechanism.NONE) {
            sb.append(encode(getUsername())).append('@');
        }
        // An SRV string carries one host name and no port, so only the first server's host is
        // written; a standard string lists every server with its port.
        sb.append(uriScheme == UriScheme.SRV && !hosts.isEmpty() ? hosts.get(0).getHost() : serverList()).append('/');
        final List<String> options = new ArrayList<>();
        if (withUser && authMechanism != AuthMechanism.NONE) {
            // only SCRAM takes the Authentication DB; the other mechanisms authenticate against $external
            final boolean scram = authMechanism == AuthMechanism.SHA1 || authMechanism == AuthMechanism.SHA256;
            options.add("authSource=" + encode(scram ? StringUtils.defaultIfBlank(authSource, "admin") : "$external"));
            options.add("authMechanism=" + authMechanism.getAuthString());
        }
        if (clusterType == ClusterType.REPLICA_SET && !replicaSetName.isEmpty()) {
            options.add("replicaSet=" + encode(replicaSetName));
        }
        // Standalone connections talk to that one server instead of discovering the rest of its
        // set. SRV is excluded because the driver rejects directConnection=true with mongodb+srv.
        if (clusterType == ClusterType.STANDALONE && uriScheme != UriScheme.SRV) {
            options.add("directConnection=true");
        }
        // PRIMARY is the driver's default, so it is left out, as is null.
        if (readPreference != null && readPreference != ReadPreference.PRIMARY) {
            options.add("readPreference=" + readPreference.toUriString());
        }
        if (sslEnabled) {
            options.add("tls=true");
        }
        if (!options.isEmpty()) {
            sb.append('?').append(String.join("&", options));
        }
        return sb.toString();
    }

    /**
     * The driver's reading of a connection string; a user without a password, as
     * {@link #getConnectionString()} writes one, reads with an empty password.
     */
    public static ConnectionString parseConnectionString(final String uri) {
        try {
            return new ConnectionString(uri);
        } catch (IllegalArgumentException e) {
            // Only the driver's missing-password error is retried; any other parse error, or one
            // with no message, is thrown again.
            if (!StringUtils.startsWith(e.getMessage(), "Password can not be null")) {
                throw e;
            }
            return new ConnectionString(uri.replaceFirst("@", ":@"));
        }
    }

    /** The credential for the chosen mechanism, null for none. */
    public MongoCredential createCredential() {
        final String user = getUsername();
        final String source = StringUtils.defaultIfBlank(authSource, "admin");
        switch (authMechanism) {
            case SHA1:
                // SCRAM authenticates against the Authentication DB, or admin when it is blank;
                // LDAP always uses $external.
                return password.withChars(cs -> MongoCredential.createScramSha1Credential(user, source, cs));
            case SHA256:
                return password.withChars(cs -> MongoCredential.createScramSha256Credential(user, source, cs));
            case X509:
                // A blank user is passed as null, not as an empty name.
                return MongoCredential.createMongoX509Credential(StringUtils.isBlank(user) ? null : user);
            case LDAP:
                return password.withChars(cs -> MongoCredential.createPlainCredential(user, "$external", cs));
            case KERBEROS: {
                MongoCredential c = MongoCredential.createGSSAPICredential(user)
                        .withMechanismProperty("SERVICE_NAME", StringUtils.defaultIfBlank(gssapiServiceName, getDefaultGssapiServiceName()))
                        .withMechanismProperty("CANONICALIZE_HOST_NAME", canonicalizeHostname);
                // The realm is set only when one is given, so the driver keeps its own default
                // otherwise.
                if (!realm.isEmpty()) {
                    c = c.withMechanismProperty("SERVICE_REALM", realm);
                }
                return c;
            }
            case MONGODB_AWS: {
                MongoCredential c = password.withChars(cs -> MongoCredential.createAwsCredential(StringUtils.isBlank(user) ? null : user,
                        cs.length == 0 ? null : cs));
                return awsSessionToken.isEmpty() ? c : c.withMechanismProperty("AWS_SESSION_TOKEN", awsSessionToken);
            }
            case OIDC:
                // the 4.x driver has no MONGODB-OIDC mechanism
                throw new IllegalStateException("MONGODB-OIDC authentication is not supported by this MongoDB driver");
            default:
                return null;
        }
    }

    /**
     * The driver settings: servers and options from {@link #getConnectionString()}, the credential,
     * timeouts, TLS with the chosen root certificates, and sockets through the SSH tunnel when it
     * is on, else through the connection's SOCKS5 proxy when it has one.
     */
    public MongoClientSettings toClientSettings() throws SslException {
        // The URI passed here has no user, authSource or authMechanism; all of them come from the
        // credential set below. The server selection timeout is the connect timeout but at least
        // one second: a connect timeout of 0 gives 1000 ms, and 10_000 gives 10_000 ms.
        final MongoClientSettings.Builder builder = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(connectionString(false)))
                .applyToSocketSettings(s -> s.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                        .readTimeout(socketTimeout, TimeUnit.MILLISECONDS))
                .applyToClusterSettings(s -> s.serverSelectionTimeout(Math.max(connectTimeout, 1000), TimeUnit.MILLISECONDS));
        // Null for NONE and for mechanisms without a case; OIDC throws IllegalStateException here,
        // and it leaves this method unchanged.
        final MongoCredential credential = createCredential();
        if (credential != null) {
            builder.credential(credential);
        }
        SSLContext context = null;
        if (sslEnabled) {
            // Kept in a final local so the lambda can capture it, and in context so the SSH branch
            // can layer TLS on the tunnel.
            final SSLContext tls = CertificateUtils.createContext(certSource, caFiles);
            context = tls;
            builder.applyToSslSettings(s -> s.enabled(true).invalidHostNameAllowed(allowInvalidHostnames).context(tls));
        }
        if (sshEnabled) {
            // through the tunnel; with TLS, the TLS session is layered on the tunnelled socket
            final TunnelSocketFactory tunnel = new TunnelSocketFactory(this);
            // Without TLS the tunnel's own sockets are used. With TLS every socket is a
            // DeferredSslSocket over the tunnel.
            final SocketFactory sockets = context == null ? tunnel : new TlsOverTunnelFactory(tunnel, context.getSocketFactory());
            // The driver takes its sockets from this factory for every server.
            builder.streamFactoryFactory((socketSettings, sslSettings) -> new SocketStreamFactory(socketSettings, sslSettings, sockets));
        } else if (getProxy().address() instanceof InetSocketAddress proxy) {
            // the driver's own SOCKS5 client, TLS included
            builder.applyToSocketSettings(s -> s.applyToProxySettings(p -> p.host(proxy.getHostString()).port(proxy.getPort())));
        }
        return builder.build();
    }

    /** Sockets that speak TLS over an SSH tunnel socket (the TLS layer is added on connect). */
    private static final class TlsOverTunnelFactory extends SocketFactory {

        private final SocketFactory tunnel;
        private final SSLSocketFactory tls;

        TlsOverTunnelFactory(final SocketFactory tunnel, final SSLSocketFactory tls) {
            this.tunnel = tunnel;
            this.tls = tls;
        }

        @Override
        public Socket createSocket() {
            // Returned unconnected; connect() is what opens the tunnel and the TLS layer on it.
            return new DeferredSslSocket(tunnel, tls, null);
        }

        @Override
        public Socket createSocket(final String host, final int port) throws IOException {
            final Socket socket = createSocket();
            socket.connect(new InetSocketAddress(host, port));
            return socket;
        }

        @Override
        public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
            // The local address and port are not used; the socket goes through the tunnel like the
            // others.
            return createSocket(host, port);
        }

        @Override
        public Socket createSocket(final InetAddress host, final int port) throws IOException {
            final Socket socket = createSocket();
            socket.connect(new InetSocketAddress(host, port));
            return socket;
        }

        @Override
        public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort)
                throws IOException {
            // As above, the local address and port are not used.
            return createSocket(address, port);
        }
    }

    private static String encode(final String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * A password kept as characters; callers read it only through a function, so no copy needs to
     * stay around.
     */
    public static final class Secret {

        private char[] chars = new char[0];

        void set(final char[] value) {
            // Stored as a copy, so the caller may wipe its own array afterwards; null becomes an
            // empty password.
            chars = value == null ? new char[0] : value.clone();
        }

        char[] get() {
            return chars.clone();
        }

        void clear() {
            // Zeroes the characters before dropping them.
            Arrays.fill(chars, '\0');
            chars = new char[0];
        }

        public boolean hasValue() {
            return chars.length > 0;
        }

        /** Applies the function to a fresh copy of the characters (the function may keep it). */
        public <R> R withChars(final Function<char[], R> f) {
            // Each call gets its own copy; the stored characters are never handed out.
            return f.apply(chars.clone());
        }

        public <R> R map(final Function<char[], R> f) {
            return withChars(f);
        }

        public <R> R apply(final Function<char[], R> f) {
            return withChars(f);
        }

        static void wipe(final char[] value, final boolean wipe) {
            // Wipes only when asked and when there is an array.
            if (wipe && value != null) {
                Arrays.fill(value, '\0');
            }
        }
    }

    /** The quick connect shortcut (quick connect 1 to 9) that opens this connection, or null. */
    public ActionId getShortcutAction() {
        return shortcutAction;
    }

    /** The quick connect shortcut of the saved connection with this id (as text), or null. */
    public static ActionId findActionId(final String connectionId) {
        // Linear search over the saved connections; an id that matches none gives null.
        for (Connection3 c : ConnectionManager2.getInstance().getConnections()) {
            if (c.getId().toString().equals(connectionId)) {
                return c.getShortcutAction();
            }
        }
        return null;
    }

    // ---- identity, origin and kind

    /** The connection's id, as onboarding and the resource store key it. */
    public UUID getGuid() {
        return getId();
    }

    /** The connection string (password left out). */
    public String getUrl() {
        return getConnectionString();
    }

    /** What describes the connection to the server: its connection string (password left out). */
    public String getDescriptor() {
        return getConnectionString();
    }

    public AuthMechanism getAuthenticationMode() {
        return authMechanism;
    }

    /** Whether the connection is only for this session and not one of the saved connections. */
    public boolean isTransient() {
        return transientConnection;
    }

    /** The colors of the connection's nodes; with no path, the connection's own color. */
    public ConnectionColors getColorSettings() {
        // Builds new colors from a new Connection2 on every call.
        return new ConnectionColors(new Connection2(this));
    }

    public ConnectionColors getSettings() {
        return getColorSettings();
    }

    /**
     * The server's version as last read on a connection opened with these settings ("" until
     * then).
     */
    public String getVersion() {
        return serverVersion;
    }

    void setVersion(final String version) {
        this.serverVersion = Strings.nullToEmpty(version);
    }

    /** The schema (database) that the connection opens in: its default database. */
    public String getSchemaName() {
        return getDatabaseName();
    }

    // ---- per-connection settings (the global ones unless set for the connection)

    public int getBatchSize() {
        // Read from the global settings on every call, so a changed global value shows at once
        // unless the connection has its own.
        return batchSize != null ? batchSize : AppSettings.getInstance().getBatchSize();
    }

    public int getPageSize() {
        return pageSize != null ? pageSize : AppSettings.getInstance().getPageSize();
    }

    public int getDocumentLimit() {
        return documentLimit != null ? documentLimit : AppSettings.getInstance().getDocumentLimit();
    }

    /** Whether the MongoDB tools (mongodump, mongorestore...) are the ones chosen in the preferences. */
    public boolean usesGlobalToolSettings() {
        return globalToolSettings;
    }

    /** Whether the mongo shell is the one chosen in the preferences. */
    public boolean usesGlobalShellSettings() {
        return globalShellSettings;
    }

    public ToolConfig getMongoToolConfig() {
        return new ToolConfig("mongo");
    }

    public ToolConfig getMongodumpToolConfig() {
        return new ToolConfig("mongodump");
    }

    public ToolConfig getMongorestoreToolConfig() {
        return new ToolConfig("mongorestore");
    }

    /** The tool of a name that the connection runs: the one chosen in the preferences. */
    public static final class ToolConfig {

        private final String toolName;

        ToolConfig(final String toolName) {
            this.toolName = toolName;
        }

        /** Where the tool comes from (bundled, on the path, a chosen file); null when none is chosen. */
        public SourceType getToolSource() {
            final ToolDefinition tool = AppSettings.getInstance().getToolDefinition(toolName);
            // Read from the preferences on every call.
            return tool == null ? null : tool.getSource();
        }
    }

    /**
     * Takes the SSH server, login and secrets of a stored SSH credential for the tunnel and turns
     * the tunnel on; the connection keeps its own proxy.
     */
    public void setSshCredential(final CredentialData credential) {
        final ConnectionConfig server = credential.getServerDescription();
        // Without a server in the credential the SSH host and port stay as they were.
        if (server != null) {
            sshHost = Strings.nullToEmpty(server.getHost());
            sshPort = server.getPort();
        }
        // The proxy is not touched; with SSH on, toClientSettings() does not use it.
        sshEnabled = true;
        sshUsername = Strings.nullToEmpty(credential.getUsername());
        sshAuthType = credential.getAuthMode();
        // Each secret is wrapped in a new EncryptedSecret.
        sshPassword = new EncryptedSecret(credential.getSshPassword());
        sshKeyPath = Strings.nullToEmpty(credential.getPrivateKeyPath());
        sshKeyProtected = credential.isUsePrivateKeyPassword();
        sshPassphrase = new EncryptedSecret(credential.getPrivateKeyPassword());
    }

    // ---- SRV to standard format

    /**
     * Looks up the servers of this SRV connection in the DNS (the SRV records
     * "_mongodb._tcp.host", and the TXT record of the host for the replica set name) in the
     * background, and hands the outcome to the callback on the UI thread; a failed look-up is
     * shown to the user. A load balanced deployment (TXT "loadBalanced=true") gives no hosts.
     */
    public void convert(final Shell shell, final AbstractConnectionFinder finder, final Consumer<ConvertResult> callback) {
        // The SRV name is the first server's host, or the host field when no servers are listed.
        final String srvHost = hosts.isEmpty() ? getHost() : hosts.get(0).getHost();
        final Thread thread = new Thread(() -> {
            ConvertResult result;
            try {
                result = new ConvertResult(resolveSrv(srvHost));
            } catch (NamingException | RuntimeException e) {
                Logger.warn(e, "Could not resolve the SRV records of {0}", srvHost);
                result = new ConvertResult(null);
                final String message = e.getMessage();
                // The dialog is posted before the callback, both on the UI thread.
                UiThread.runAsyncIfAlive(shell, () -> MessageDialogs.showMessage(shell, "Convert to Standard Format",
                        "Could not look up the servers of '" + srvHost + "':\n\n" + message, true));
            }
            final ConvertResult outcome = result;
            UiThread.runAsyncIfAlive(shell, () -> callback.accept(outcome));
        }, "SRV lookup");
        // A daemon thread, so a slow DNS answer does not keep the application from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    static SrvSettings resolveSrv(final String srvHost) throws NamingException {
        final java.util.Hashtable<String, String> env = new java.util.Hashtable<>();
        // The JDK's JNDI DNS provider; "dns:" names no server, so the system's DNS servers are
        // asked.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
        env.put(Context.PROVIDER_URL, "dns:");
        final InitialDirContext dns = new InitialDirContext(env);
        try {
            String replicaSet = "";
            boolean loadBalanced = false;
            final Attribute txt = dns.getAttributes(srvHost, new String[] {"TXT"}).get("TXT");
            if (txt != null) {
                // Quotes are stripped and the options split on "&". Only replicaSet and
                // loadBalanced are read, with keys matched ignoring case, and the last one of a
                // key wins. "\"replicaSet=rs0&authSource=admin\"" gives replica set "rs0". Only
                // the first value of the TXT attribute is read.
                for (String option : StringUtils.remove(String.valueOf(txt.get()), '"').split("&")) {
                    final String[] pair = option.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equalsIgnoreCase("replicaSet")) {
                        replicaSet = pair[1];
                    } else if (pair.length == 2 && pair[0].equalsIgnoreCase("loadBalanced")) {
                        loadBalanced = Boolean.parseBoolean(pair[1]);
                    }
                }
            }
            final List<ServerConfig> servers = new ArrayList<>();
            final Attribute srv = dns.getAttributes("_mongodb._tcp." + srvHost, new String[] {"SRV"}).get("SRV");
            // With loadBalanced=true the SRV records are not read, so the list stays empty.
            if (srv != null && !loadBalanced) {
                final NamingEnumeration<?> records = srv.getAll();
                while (records.hasMore()) {
                    // "priority weight port target."
                    final String[] parts = String.valueOf(records.next()).trim().split("\\s+");
                    final String target = StringUtils.removeEnd(parts[3], ".");
                    servers.add(new ServerConfig(new ServerEntry(target, Integer.parseInt(parts[2]))));
                }
            }
            // Always marked as SRV settings; an empty list means no SRV records or a load balanced
            // deployment.
            return new SrvSettings(servers, replicaSet, true);
        } finally {
            // Closed on failure too; the exception still reaches convert().
            dns.close();
        }
    }

    /** The outcome of {@link #convert}: the settings found, when the look-up worked. */
    public static final class ConvertResult {

        private final SrvSettings settings;

        ConvertResult(final SrvSettings settings) {
            this.settings = settings;
        }

        public boolean isSuccess() {
            return settings != null;
        }

        public SrvSettings getSettings() {
            return settings;
        }
    }

    /** What the DNS records of an SRV connection give: its servers and replica set name. */
    public static final class SrvSettings {

        private final List<ServerConfig> hosts;
        private final String replicaSet;
        private final boolean srv;

        SrvSettings(final List<ServerConfig> hosts, final String replicaSet, final boolean srv) {
            this.hosts = hosts;
            this.replicaSet = replicaSet;
            this.srv = srv;
        }

        public List<ServerConfig> getHosts() {
            return hosts;
        }

        public String getReplicaSet() {
            return replicaSet;
        }

        public boolean isSrv() {
            return srv;
        }
    }
}
