package t3.utils.ssh;

import t3.utils.ai.secret.EncryptedSecret;

/**
 * The SSH tunnel settings of a connection: the SSH server, the login and whether the tunnel is
 * used at all.
 */
public interface Participant {

    boolean isTunnelEnabled();

    String getHost();

    int getPort();

    FloatingWindow getAuthMode();

    String getUsername();

    EncryptedSecret getPassword();

    boolean isUsePrivateKeyPassword();

    EncryptedSecret getPrivateKeyPassphrase();

    String getPrivateKeyPath();

    /** Identifies the login (server, user and credential), so equal logins share one session. */
    String getConnectionKey();
}
