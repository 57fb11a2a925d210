/*
 * Holds one SSH tunnel's settings: server address, auth mode, user, password, key path and
 * passphrase, plus the tunnel and key-protection flags. The getters for user, password, key path
 * and passphrase resolve their value. Unless localOnly is set, they first ask
 * ConnectionManager.INSTANCE for the value stored under the profile name, and fall back to the
 * local field when that gives nothing. Many alias accessors just forward to these primary ones.
 * Because equals, hashCode, getConnectionKey and the copy constructor use the resolved values,
 * their results can change when the profile store changes.
 */
package t3.utils.ssh;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.util.UUID;

import app.utils.connman.ConnectionManager;
import app.utils.connman.ConnectionConfig;
import t3.utils.ai.MasterKeyStore;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.ai.secret.PasswordTransformer;

public class ChatPanel implements Participant
{
    /**
     * Random per instance; getConnectionKey appends it when the key file's modification time is
     * unavailable, so two instances then give different keys even for the same path.
     */
    public final String instanceId = UUID.randomUUID().toString();

    protected boolean active = false;

    protected boolean tunnelEnabled = false;

    /**
     * When true, the resolving getters return only the local fields and skip the profile store;
     * reset() leaves it as it is.
     */
    private boolean localOnly = false;

    /**
     * Defaults of a new instance, which reset() restores: empty host, port 22 and password
     * authentication.
     */
    protected ConnectionConfig connectionConfig = new ConnectionConfig("", 22);
    protected FloatingWindow authMode = FloatingWindow.PASSWORD;
    protected String localUsername = "";
    protected EncryptedSecret localPassword = new EncryptedSecret();
    /**
     * Passed to ConnectionManager by every store lookup in the resolving getters; nothing here
     * checks it for null.
     */
    private String profileName;

    protected String privateKeyPath = "";
    protected boolean usePrivateKeyPassword = false;
    protected EncryptedSecret privateKeyPassphrase = new EncryptedSecret();

    public void setProfileName(final String profileName) {
        this.profileName = profileName;
    }

    public String getProfileName() {
        return profileName;
    }

    /**
     * Uses the resolved secrets and ignores the auth mode, so a stored password counts even under
     * key authentication.
     */
    public boolean hasCredentials() {
        return getPassword().hasValue() || getPrivateKeyPassphrase().hasValue();
    }

    public void setConnectionConfig(ConnectionConfig connectionConfig) {
        this.connectionConfig = connectionConfig;
    }

    public ConnectionConfig getConnectionConfig() {
        return connectionConfig;
    }

    /** The SSH server; the same as {@link #getConnectionConfig()}. */
    public ConnectionConfig getServerDescription() {
        return getConnectionConfig();
    }

    public void setServerDescription(ConnectionConfig serverDescription) {
        setConnectionConfig(serverDescription);
    }

    public void setUsername(String username) {
        setLocalUsername(username);
    }

    /** The resolved password, as {@link #getPassword()}. */
    public EncryptedSecret getSshPassword() {
        return getPassword();
    }

    public void setSshPassword(EncryptedSecret sshPassword) {
        setLocalPassword(sshPassword);
    }

    /** The resolved key passphrase, as {@link #getPrivateKeyPassphrase()}. */
    public EncryptedSecret getPrivateKeyPassword() {
        return getPrivateKeyPassphrase();
    }

    public void setPrivateKeyPassword(EncryptedSecret privateKeyPassword) {
        setPrivateKeyPassphrase(privateKeyPassword);
    }

    /**
     * Marks the settings as filled from a stored credential: the local values then win over the
     * profile store.
     */
    public void setCredentialApplied(boolean credentialApplied) {
        // Passing false turns store lookup back on, so non-empty store values win again.
        this.localOnly = credentialApplied;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public boolean isTunnelEnabled() {
        return tunnelEnabled;
    }

    public void setTunnelEnabled(boolean tunnelEnabled) {
        this.tunnelEnabled = tunnelEnabled;
    }

    /** Whether the tunnel is used, as {@link #isTunnelEnabled()}. */
    public boolean isUseTunnel() {
        return isTunnelEnabled();
    }

    public void setUseTunnel(boolean useTunnel) {
        setTunnelEnabled(useTunnel);
    }

    /**
     * Back to the values of a new instance: no tunnel, empty address and user, password
     * authentication, no key and empty secrets.
     */
    public void reset() {
        // localOnly, active and profileName are kept; clearPasswords swaps both local secrets for
        // new empty EncryptedSecret objects.
        tunnelEnabled = false;
        connectionConfig = new ConnectionConfig("", 22);
        authMode = FloatingWindow.PASSWORD;
        localUsername = "";
        privateKeyPath = "";
        usePrivateKeyPassword = false;
        clearPasswords();
    }

    /**
     * These change the ConnectionConfig object in place; the copy constructor shares that object
     * with its source, so a copy sees these changes too.
     */
    public void setHost(String s) { connectionConfig.setHost(s);}
    public void setPort(int i) { connectionConfig.setPort(i);}

    public void setLocalUsername(String username) {
        localUsername = username;
    }

    public void setLocalPassword(EncryptedSecret localPassword) {
        this.localPassword = localPassword;
    }

    public void setPrivateKeyPath(String privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
    }

    public void setPrivateKeyPassphrase(EncryptedSecret privateKeyPassphrase) {
        this.privateKeyPassphrase = privateKeyPassphrase;
    }

    /**
     * A null or empty array gives a new empty EncryptedSecret, the same as the default of a new
     * instance.
     */
    public void setPassword(char[] chars) {
        if(chars == null || chars.length==0) {
            setLocalPassword(new EncryptedSecret());
        } else {
            setLocalPassword(new EncryptedSecret(chars));
        }
    }

    public void setUsePrivateKeyPassword(boolean usePrivateKeyPassword) {
        this.usePrivateKeyPassword = usePrivateKeyPassword;
    }

    public void setAuthMode(FloatingWindow authMode) {
        this.authMode = authMode;
    }

    @Override
    public String getHost() {
        return connectionConfig.getHost();
    }

    @Override
    public int getPort() {
        return connectionConfig.getPort();
    }

    @Override
    public FloatingWindow getAuthMode() {
        return authMode;
    }

    @Override
    public String getUsername() {
        // A store name that is null or empty falls back to the local one: store "admin" and local
        // "bob" give "admin"; store "" gives "bob".
        if (localOnly) {
            return localUsername;
        }
        String sshUsername = ConnectionManager.INSTANCE.getSSHUsername(getProfileName());
        return sshUsername == null || sshUsername.isEmpty() ? localUsername : sshUsername;
    }

    public String getLocalUsername() {
        return localUsername;
    }

    @Override
    public EncryptedSecret getPassword() {
        if (localOnly) {
            return localPassword;
        }
        // Same rule as the user name, with "nothing" meaning null or a secret whose hasValue() is
        // false.
        EncryptedSecret sshPassword = ConnectionManager.INSTANCE.getSSHPassword(getProfileName());
        return sshPassword == null || !sshPassword.hasValue() ? localPassword : sshPassword;
    }

    public EncryptedSecret getLocalPassword() {
        return localPassword;
    }

    @Override
    public boolean isUsePrivateKeyPassword() {
        return usePrivateKeyPassword;
    }

    @Override
    public EncryptedSecret getPrivateKeyPassphrase() {
        if (localOnly) {
            return privateKeyPassphrase;
        }
        EncryptedSecret sshPrivateKeyPassphrase = ConnectionManager.INSTANCE.getSSHPrivateKeyPassphrase(getProfileName());
        return sshPrivateKeyPassphrase == null || !sshPrivateKeyPassphrase.hasValue() ? privateKeyPassphrase : sshPrivateKeyPassphrase;
    }

    public EncryptedSecret getLocalPrivateKeyPassphrase() {
        return privateKeyPassphrase;
    }

    @Override
    public String getPrivateKeyPath() {
        if (localOnly) {
            return privateKeyPath;
        }
        String sshPrivateKeyCertificatePath = ConnectionManager.INSTANCE.getSSHPrivateKeyCertificatePath(getProfileName());
        // Unlike the other getters, only a null from the store falls back; an empty store path is
        // returned as it is and hides the local path.
        return sshPrivateKeyCertificatePath == null ? privateKeyPath : sshPrivateKeyCertificatePath;
    }

    public String getLocalPrivateKeyPath() {
        return privateKeyPath;
    }

    @Override
    public String getConnectionKey() {
        // The key is the address, the resolved user and an auth part. For key auth, that part is
        // the path, the passphrase text when usePrivateKeyPassword is set, and then the file's
        // modification time or instanceId. For password auth, it is the password's toString. For
        // example, path "/k", no passphrase and modified 1000 end in "/k1000", so replacing the
        // key file changes the key.
        String key;
        if (FloatingWindow.PRIVATE_KEY == getAuthMode()) {
            key = getPrivateKeyPath();

            if (usePrivateKeyPassword) {
                key += getPrivateKeyPassphrase().toString();
            }

            long modified = 0L;
            try {
                // File.lastModified gives 0 for a missing or unreadable file, and an exception
                // leaves 0 too; either way instanceId is used instead.
                modified = new File(getPrivateKeyPath()).lastModified();
            } catch (Exception e) {
            }
            if (modified > 0) {
                key += Long.toString(modified);
            } else {
                key += instanceId;
            }
        } else {
            key = getPassword().toString();
        }

        return connectionConfig.getAddress() + getUsername() + key;
    }

    /**
     * Registers SecretConverter for the secrets and maps the element names "password" and
     * "sshTunnel", so XML written or read through this XStream uses those names.
     */
    public static void configureXStream(final XStream xStream) {
        xStream.registerConverter(new SecretConverter());
        xStream.alias("password", EncryptedSecret.class);
        xStream.aliasType("sshTunnel", ChatPanel.class);
    }

    public ChatPanel() {
    }

    /**
     * A null source gives a new instance's values with the tunnel off. Otherwise the resolved
     * user, password, key path and passphrase become the copy's local fields, and the secrets are
     * wrapped in new EncryptedSecret objects. connectionConfig is shared by reference. profileName
     * and localOnly are not copied, so the copy's getters still query the store with a null
     * profile name.
     */
    public ChatPanel(final ChatPanel tunnelSettings) {
        if (null == tunnelSettings) {
            tunnelEnabled = false;
            return;
        }
        this.active = tunnelSettings.active;
        this.tunnelEnabled = tunnelSettings.tunnelEnabled;
        this.connectionConfig = tunnelSettings.connectionConfig;
        this.authMode = tunnelSettings.authMode;
        this.setLocalUsername(tunnelSettings.getUsername());
        this.setLocalPassword(new EncryptedSecret(tunnelSettings.getPassword()));
        this.setPrivateKeyPath(tunnelSettings.getPrivateKeyPath());
        this.setPrivateKeyPassphrase(new EncryptedSecret(tunnelSettings.getPrivateKeyPassphrase()));
        this.usePrivateKeyPassword = tunnelSettings.usePrivateKeyPassword;
    }

    /**
     * Stores the values as given, the secrets without wrapping; active stays false and localOnly
     * false.
     */
    ChatPanel(final boolean tunnelEnabled, ConnectionConfig connectionConfig, FloatingWindow authMode, String username, EncryptedSecret password, String privateKeyPath, boolean usePrivateKeyPassword, EncryptedSecret privateKeyPassphrase) {
        this.tunnelEnabled = tunnelEnabled;
        this.connectionConfig = connectionConfig;
        this.authMode = authMode;
        this.setLocalUsername(username);
        this.setLocalPassword(password);
        this.setPrivateKeyPath(privateKeyPath);
        this.usePrivateKeyPassword = usePrivateKeyPassword;
        this.setPrivateKeyPassphrase(privateKeyPassphrase);
    }

    /**
     * Same effect as setCredentialApplied(true); only setCredentialApplied(false) turns it off
     * again.
     */
    public void useLocalCredentials() {
        localOnly = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain ChatPanel.
        if (o == null || getClass() != o.getClass()) return false;

        ChatPanel that = (ChatPanel) o;

        // active, profileName, localOnly and instanceId take no part. Because resolved values are
        // compared, two instances with different local fields can be equal when the store supplies
        // the same values.
        if (tunnelEnabled != that.tunnelEnabled) return false;
        if (usePrivateKeyPassword != that.usePrivateKeyPassword) return false;
        if (connectionConfig != null ? !connectionConfig.equals(that.connectionConfig) : that.connectionConfig != null)
            return false;
        if (authMode != that.authMode) return false;
        if (getUsername() != null ? !getUsername().equals(that.getUsername()) : that.getUsername() != null)
            return false;
        if (getPassword() != null ? !getPassword().equals(that.getPassword()) : that.getPassword() != null)
            return false;
        if (getPrivateKeyPath() != null ? !getPrivateKeyPath().equals(that.getPrivateKeyPath()) : that.getPrivateKeyPath() != null)
            return false;
        return getPrivateKeyPassphrase() != null ? getPrivateKeyPassphrase().equals(that.getPrivateKeyPassphrase()) : that.getPrivateKeyPassphrase() == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, in the usual 31-multiplier scheme, so equal instances
        // hash alike as long as the store does not change between the calls.
        int result = tunnelEnabled ? 1 : 0;
        result = 31 * result + (connectionConfig != null ? connectionConfig.hashCode() : 0);
        result = 31 * result + (authMode != null ? authMode.hashCode() : 0);
        result = 31 * result + (getUsername() != null ? getUsername().hashCode() : 0);
        result = 31 * result + (getPassword() != null ? getPassword().hashCode() : 0);
        result = 31 * result + (getPrivateKeyPath() != null ? getPrivateKeyPath().hashCode() : 0);
        result = 31 * result + (usePrivateKeyPassword ? 1 : 0);
        result = 31 * result + (getPrivateKeyPassphrase() != null ? getPrivateKeyPassphrase().hashCode() : 0);
        return result;
    }

    /**
     * Reads the resolved secrets, so a password supplied by the store ends up in the local field,
     * re-encrypted for newKeyStore.
     */
    public void convertPasswords(final MasterKeyStore oldKeyStore, final MasterKeyStore newKeyStore) {
        setLocalPassword(PasswordTransformer.convert(getPassword(), oldKeyStore, newKeyStore));
        setPrivateKeyPassphrase(PasswordTransformer.convert(getPrivateKeyPassphrase(), oldKeyStore, newKeyStore));
    }

    /**
     * Clears only the local secrets; while localOnly is false, the getters can still return store
     * values.
     */
    public void clearPasswords() {
        setLocalPassword(new EncryptedSecret());
        setPrivateKeyPassphrase(new EncryptedSecret());
    }
}
