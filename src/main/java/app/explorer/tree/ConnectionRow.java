package app.explorer.tree;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.google.common.base.Strings;

import sharing.invitations.FolderResource;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager2;

/**
 * A saved connection (or a folder of them) in a connection tree, backed by its resource: the
 * columns show its server, security, last connection and last change.
 */
public class ConnectionRow extends ResourceKey {

    /**
     * Times are shown in the machine's time zone, to the minute. A null instant formats as empty.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.systemDefault());

    public ConnectionRow(final FolderResource resource, final TreeNode parent) {
        // One of resource or key is given, and the other is passed as null.
        super(resource, null, parent);
    }

    public ConnectionRow(final String resourceKey, final TreeNode parent) {
        super(null, resourceKey, parent);
    }

    /**
     * The saved connection behind the row, loaded in the background: the resource's content, else
     * the saved MongoDB or SQL connection with the row's key as its id.
     */
    public CompletableFuture loadConnection() {
        // A null content falls back to the saved connection, looked up in the completion stage of
        // the load.
        return loadContentAsync().thenApply(content -> content != null ? content : findSaved());
    }

    private ConnectionConfig findSaved() {
        final String key = getKey();
        // Folders and rows without a key have no saved connection.
        if (key == null || isFolder()) {
            return null;
        }
        try {
            // A key that is not a UUID throws IllegalArgumentException, which is caught below as
            // no connection.
            final UUID id = UUID.fromString(key);
            final ConnectionConfig saved = ConnectionManager2.getInstance().findById(id);
            // MongoDB connections are searched first, and the SQL list only when none matches.
            return saved != null ? saved : app.utils.connman.SqlConnectionManager.getInstance().findById(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public CompletableFuture<? extends ConnectionConfig> getConnectionAsync() {
        return loadConnection();
    }

    /** The saved connection's settings, loaded in the background. */
    @SuppressWarnings("unchecked")
    public CompletableFuture<ConnectionConfig> getConnectionFuture() {
        // This is an unchecked cast of the raw future, so a value that is not a ConnectionConfig
        // fails only where it is used.
        return (CompletableFuture<ConnectionConfig>) getConnectionAsync();
    }

    public CompletableFuture fetchConfig() {
        return getConnectionAsync();
    }

    /** A folder groups connections. */
    public boolean isGroup() {
        return isFolder();
    }

    /** The key combination that opens the connection directly; none by default. */
    public String getShortcut() {
        return "";
    }

    public String getQuickConnectShortcut() {
        return getShortcut();
    }

    public String getShortcutText() {
        // Folders show no shortcut, server or security, and null values show as empty.
        return isFolder() ? "" : Strings.nullToEmpty(getShortcut());
    }

    public String getServer() {
        return getConnectionInfo().getServerInfo();
    }

    public String getServerText() {
        return isFolder() ? "" : Strings.nullToEmpty(getServer());
    }

    public String getSecurity() {
        return getConnectionInfo().getSecurityInfo();
    }

    public String getSecurityText() {
        return isFolder() ? "" : Strings.nullToEmpty(getSecurity());
    }

    /** When the connection was last opened in this session; null if not yet. */
    public Instant getLastAccessed() {
        final String key = getKey();
        if (key == null || isFolder()) {
            return null;
        }
        try {
            // Only ConnectionManager2 is asked here, while findSaved also tries the SQL manager.
            return ConnectionManager2.getInstance().getLastConnected(UUID.fromString(key));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getLastConnectedText() {
        return format(getLastAccessed());
    }

    public String getLastModifiedText() {
        return format(getConnectionInfo().getModifiedAt());
    }

    public String getLastModifiedByText() {
        return Strings.nullToEmpty(getConnectionInfo().getModifiedBy());
    }

    private static String format(final Instant instant) {
        return instant == null ? "" : TIME.format(instant);
    }
}
