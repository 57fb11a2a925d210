package app.utils.connman;

import java.util.UUID;
import java.util.stream.Stream;

import app.resource.ConnectionModel;
import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.ssh.store.CredentialService;
import t3.eldanex.gui.ssh.store.SshCredentials;
import t3.utils.ai.secret.EncryptedSecret;
import t3.sync.cache.ResourceCache;

/**
 * Tells the connections saved on this machine apart from the ones that come from a shared
 * folder; the saved ones are kept by the registered {@link ConnectionManager2}, the shared ones by
 * the resource cache of the sharing service.
 */
public enum ConnectionManager {
    /**
     * This is a single-instance enum. Its registry keeps no lists of its own and reads the current
     * ones on each call.
     */
    INSTANCE;

    private final Registry registry = new Registry();

    public static ConnectionManager getInstance() {
        return INSTANCE;
    }

    public Registry getRegistry() {
        return registry;
    }

    /** The user name of the stored SSH profile (credential) with the name, or null when none is stored. */
    public String getSSHUsername(final String profileName) {
        // Every SSH getter gives null for a null or empty profile name, when there is no
        // credential service, or when no profile is stored under the name.
        final SshCredential profile = findSshProfile(profileName);
        return profile == null ? null : profile.getUsername();
    }

    public EncryptedSecret getSSHPassword(final String profileName) {
        final SshCredential profile = findSshProfile(profileName);
        return profile == null ? null : profile.getSshPassword();
    }

    public EncryptedSecret getSSHPrivateKeyPassphrase(final String profileName) {
        final SshCredential profile = findSshProfile(profileName);
        return profile == null ? null : profile.getPrivateKeyPassword();
    }

    public String getSSHPrivateKeyCertificatePath(final String profileName) {
        final SshCredential profile = findSshProfile(profileName);
        return profile == null ? null : profile.getPrivateKeyPath();
    }

    /**
     * The user name saved on this machine for the shared resource: that of the saved connection
     * with the resource's id, or null when none is saved or it has no user name.
     */
    public String getUsername(final String resourceId) {
        if (resourceId == null) {
            return null;
        }
        // Ids are compared as text, so resourceId must be the id's string form. A matching
        // connection with an empty user name is passed over.
        return registry.getServers().filter(c -> resourceId.equals(String.valueOf(c.getId())))
                .map(ConnectionConfig::getUsername).filter(u -> u != null && !u.isEmpty())
                .findFirst().orElse(null);
    }

    /**
     * The password of the connection (MongoDB or SQL) saved on this machine with the id; null
     * when none is saved.
     */
    public EncryptedSecret getPassword(final String connectionId) {
        if (connectionId == null) {
            return null;
        }
        // MongoDB connections are searched before SQL ones, and the first with the id wins.
        return Stream.concat(registry.getServers(), SqlConnectionManager.getInstance().getConnections().stream())
                .filter(c -> connectionId.equals(String.valueOf(c.getId())))
                .findFirst()
                .map(c -> c.password.withChars(chars -> new EncryptedSecret(chars, true)))
                .orElse(null);
    }

    private static SshCredential findSshProfile(final String profileName) {
        if (profileName == null || profileName.isEmpty()) {
            return null;
        }
        // The casts assume a CredentialService and an SshCredential; anything else fails with
        // ClassCastException.
        return (SshCredential) SshCredentials.getInstance()
                .map(service -> ((CredentialService) service).get(profileName))
                .orElse(null);
    }

    /**
     * Looks connections up by id among the saved and the shared ones.
     */
    public static final class Registry {

        private Registry() {
        }

        /** The connections saved on this machine. */
        public Stream<Connection3> getServers() {
            return ConnectionRegistry.getManager().getConnections().stream();
        }

        /**
         * The saved connection with the id as a resource of the user's own, else the shared
         * resource that holds it, or null when none does.
         */
        public ConnectionModel findConnection(final UUID connectionId) {
            // A saved connection is preferred, and the resource cache is asked only when none has
            // the id.
            return getServers().filter(c -> c.getId().equals(connectionId)).findFirst().map(ConnectionModel::forEntry)
                    .orElseGet(() -> ResourceCache.INSTANCE.findByContentId(connectionId));
        }
    }
}
