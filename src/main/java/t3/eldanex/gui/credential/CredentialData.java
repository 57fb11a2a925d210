/*
 * Describes one set of SSH connection settings through paired getters and setters: the server
 * description, a user name, an auth mode, an encrypted SSH password, a private key path, a flag
 * saying whether that key has a password, and the key's encrypted password.
 */
package t3.eldanex.gui.credential;

import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.ssh.FloatingWindow;
import app.utils.connman.ConnectionConfig;

public interface CredentialData {

    ConnectionConfig getServerDescription();

    void setServerDescription(ConnectionConfig serverDescription);

    String getUsername();

    void setUsername(String username);

    FloatingWindow getAuthMode();

    void setAuthMode(FloatingWindow authMode);

    EncryptedSecret getSshPassword();

    void setSshPassword(EncryptedSecret sshPassword);

    String getPrivateKeyPath();

    void setPrivateKeyPath(String privateKeyPath);

    boolean isUsePrivateKeyPassword();
    
    void setUsePrivateKeyPassword(boolean usePrivateKeyPassword);

    EncryptedSecret getPrivateKeyPassword();
    
    void setPrivateKeyPassword(EncryptedSecret privateKeyPassword);
}
