/*
 * Holds one named set of SSH connection settings and the time it last changed, and converts it to
 * and from a ChatPanel and a plain map. fromSettings and applyTo move values between a panel and a
 * credential, giving the receiving side new ConnectionConfig and EncryptedSecret instances. toMap
 * and fromMap turn a credential into a map of fields and back, which SshCredentialStore uses to
 * persist it. Every setter stamps lastModified with the current time. Equality and hashing ignore
 * both the name and that timestamp.
 */
package t3.eldanex.gui.credential;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.utils.connman.ConnectionConfig;
import t3.utils.connman.config.ConnectionConfigParseException;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.ssh.ChatPanel;
import t3.utils.ssh.FloatingWindow;

/**
 * A container class for all SSH-related connection parameters.
 */
public class SshCredential implements CredentialData {
    public static final String TYPE_NAME = "SshCredential";
    /**
     * Format number that toMap writes under the "version" key.
     */
    private static final int VERSION = 1;
    /**
     * Name and timestamp are left out of equals and hashCode, so two credentials with different
     * names but identical settings compare equal.
     */
    protected String name;
    protected Instant lastModified;
    private ConnectionConfig serverDescription;
    private String username;
    private FloatingWindow authMode;
    private EncryptedSecret sshPassword;
    private String privateKeyPath;
    private boolean usePrivateKeyPassword;
    private EncryptedSecret privateKeyPassword;

    /**
     * Creates a credential whose name is the empty string. fromMap starts from this and then
     * overwrites each field.
     */
    public SshCredential() {
        this("");
    }

    /**
     * Defaults are localhost on port 22, an empty user name and key path, PASSWORD mode and fresh
     * EncryptedSecret objects. Fields are assigned directly, so the timestamp is set once here
     * rather than by each setter.
     */
    public SshCredential(String name) {
        this.lastModified = Instant.now();
        this.serverDescription = new ConnectionConfig("localhost", 22);
        this.username = "";
        this.authMode = FloatingWindow.PASSWORD;
        this.sshPassword = new EncryptedSecret();
        this.privateKeyPath = "";
        this.usePrivateKeyPassword = false;
        this.privateKeyPassword = new EncryptedSecret();
        this.name = name;
    }

    /**
     * Copies the given <code>SshCredential</code>.
     * @param from original
     * @return copy
     */
    public static SshCredential copyOf(SshCredential from){
        // A null input returns null instead of throwing.
        if(from == null){
            return null;
        }
        else {
            // The name is carried over but lastModified is not. Each setter call below restamps
            // it, so the copy's timestamp is the time of copying.
            SshCredential to = new SshCredential(from.getName());
            to.setServerDescription(new ConnectionConfig(from.getServerDescription()));
            to.setUsername(from.getUsername());
            to.setAuthMode(from.getAuthMode());
            // The server description is rebuilt with new ConnectionConfig, while both
            // EncryptedSecret references are passed on as they are. The copy therefore points at
            // the same secret objects as the original.
            to.setSshPassword(from.getSshPassword());
            to.setPrivateKeyPath(from.getPrivateKeyPath());
            to.setUsePrivateKeyPassword(from.isUsePrivateKeyPassword());
            to.setPrivateKeyPassword(from.getPrivateKeyPassword());
            return to;
        }
    }

    /**
     * Returns a copy of the given settings with the values of the credential applied.
     * @param c settings to copy
     * @param credential credential to apply
     * @return the updated copy
     */
    public static ChatPanel applyTo(ChatPanel c, SshCredential credential) {
        // Setters are called only on the new panel built from c, never on c itself. The copy's
        // connection fields are then overwritten with the credential's values.
        ChatPanel copy = new ChatPanel(c);
        copy.setServerDescription(new ConnectionConfig(credential.getServerDescription()));
        copy.setAuthMode(credential.getAuthMode());
        copy.setUsername(credential.getUsername());
        copy.setSshPassword(new EncryptedSecret(credential.getSshPassword()));
        copy.setPrivateKeyPath(credential.getPrivateKeyPath());
        copy.setUsePrivateKeyPassword(credential.isUsePrivateKeyPassword());
        copy.setPrivateKeyPassword(new EncryptedSecret(credential.getPrivateKeyPassword()));
        // This is the only place in these files that sets this flag. fromSettings does not read
        // it.
        copy.setCredentialApplied(true);
        return copy;
    }

    /**
     * Get SSH Credential from ChatPanel
     * @param panel settings to read from
     * @param credentialName name of the new credential
     * @return the new credential
     */
    public static SshCredential fromSettings(final ChatPanel panel, final String credentialName) {
        // Every constructor default is replaced by the panel's current value. The resulting
        // lastModified is the time of the last setter call.
        SshCredential credential = new SshCredential(credentialName);
        credential.setServerDescription(new ConnectionConfig(panel.getServerDescription()));
        credential.setUsername(panel.getUsername());
        credential.setAuthMode(panel.getAuthMode());
        credential.setSshPassword(new EncryptedSecret(panel.getSshPassword()));
        credential.setPrivateKeyPath(panel.getPrivateKeyPath());
        credential.setUsePrivateKeyPassword(panel.isUsePrivateKeyPassword());
        credential.setPrivateKeyPassword(new EncryptedSecret(panel.getPrivateKeyPassword()));
        return credential;
    }

    /**
     * Reverses toMap by casting each value under toMap's keys back to its field type. A missing
     * key leaves that field null. A wrong type throws ClassCastException, and a missing
     * usePrivateKeyPassword throws NullPointerException on unboxing. Fields are assigned directly,
     * so the stored lastModified is kept and not restamped.
     */
    public static SshCredential fromMap(final Map map) {
        SshCredential credential = new SshCredential();
        credential.name = (String) map.get("name");
        credential.lastModified = (Instant) map.get("lastModified");
        try {
            // The server description is stored in string form and parsed back. If parse rejects
            // it, a no-argument ConnectionConfig is used instead of failing the whole load.
            credential.serverDescription = ConnectionConfig.parse((String) map.get("serverDescription"));
        } catch (ConnectionConfigParseException e) {
            credential.serverDescription = new ConnectionConfig();
        }
        credential.username = (String) map.get("username");
        credential.authMode = (FloatingWindow) map.get("authMode");
        credential.sshPassword = (EncryptedSecret) map.get("sshPassword");
        credential.privateKeyPath = (String) map.get("privateKeyPath");
        credential.usePrivateKeyPassword = (Boolean) map.get("usePrivateKeyPassword");
        credential.privateKeyPassword = (EncryptedSecret) map.get("privateKeyPassword");
        return credential;
    }

    /**
     * A LinkedHashMap keeps the keys in this insertion order. The server description is stored as
     * its toString form, which fromMap hands to ConnectionConfig.parse. The other fields are
     * stored as the objects themselves.
     */
    public static Map toMap(final SshCredential credential) {
        Map map = new LinkedHashMap();
        map.put("name", credential.getName());
        map.put("lastModified",  credential.getLastModified());
        map.put("version", VERSION);
        map.put("serverDescription", credential.getServerDescription().toString());
        map.put("username", credential.getUsername());
        map.put("authMode", credential.getAuthMode());
        map.put("sshPassword", credential.getSshPassword());
        map.put("privateKeyPath", credential.getPrivateKeyPath());
        map.put("usePrivateKeyPassword", credential.isUsePrivateKeyPassword());
        map.put("privateKeyPassword", credential.getPrivateKeyPassword());
        return map;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
        updateLastModified();
    }

    /**
     * Called by every setter, including setName. It is protected, so subclasses can call it too.
     */
    protected void updateLastModified() {
        this.lastModified = Instant.now();
    }

    public Instant getLastModified() {
        return lastModified;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so credentials that differ only by name or timestamp are
        // equal and hash alike.
        return Objects.hash(serverDescription, username, authMode, sshPassword, privateKeyPath, usePrivateKeyPassword, privateKeyPassword);
    }

    @Override
    public boolean equals(final Object obj) {
        if(this == obj){
            return true;
        }
        // Because getClass is compared, a subclass instance never equals a plain SshCredential,
        // even when all fields match.
        if(obj == null || getClass() != obj.getClass()){
            return false;
        }
        SshCredential that = (SshCredential) obj;
        // A null object field on this side throws NullPointerException, and fromMap can leave such
        // a field null when a key is missing. authMode is compared by reference with ==.
        return usePrivateKeyPassword == that.usePrivateKeyPassword &&
                serverDescription.equals(that.serverDescription) &&
                username.equals(that.username) &&
                authMode == that.authMode &&
                sshPassword.equals(that.sshPassword) &&
                privateKeyPath.equals(that.privateKeyPath) &&
                privateKeyPassword.equals(that.privateKeyPassword);
    }

    @Override
    public ConnectionConfig getServerDescription() {
        return serverDescription;
    }

    /**
     * Each setter stores its argument as given, without copying or a null check, and then restamps
     * lastModified.
     */
    @Override
    public void setServerDescription(final ConnectionConfig serverDescription) {
        this.serverDescription = serverDescription;
        updateLastModified();
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(final String username) {
        this.username = username;
        updateLastModified();
    }

    @Override
    public FloatingWindow getAuthMode() {
        return authMode;
    }

    @Override
    public void setAuthMode(final FloatingWindow authMode) {
        this.authMode = authMode;
        updateLastModified();
    }

    @Override
    public EncryptedSecret getSshPassword() {
        return sshPassword;
    }

    @Override
    public void setSshPassword(final EncryptedSecret sshPassword) {
        this.sshPassword = sshPassword;
        updateLastModified();
    }

    @Override
    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    @Override
    public void setPrivateKeyPath(final String privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
        updateLastModified();
    }

    @Override
    public boolean isUsePrivateKeyPassword() {
        return usePrivateKeyPassword;
    }

    @Override
    public void setUsePrivateKeyPassword(final boolean usePrivateKeyPassword) {
        this.usePrivateKeyPassword = usePrivateKeyPassword;
        updateLastModified();
    }

    @Override
    public EncryptedSecret getPrivateKeyPassword() {
        return privateKeyPassword;
    }

    @Override
    public void setPrivateKeyPassword(final EncryptedSecret privateKeyPassword) {
        this.privateKeyPassword = privateKeyPassword;
        updateLastModified();
    }

}
