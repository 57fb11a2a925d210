package t3.utils.ssh;

import app.utils.connman.Connection3;

/**
 * The SSH login that a tunnel uses: the SSH server, the user and the way the user authenticates.
 */
public interface Participant {

    /** Whether the connection goes through SSH at all. */
    boolean isEnabled();

    String getHost();

    int getPort();

    String getUser();

    /** Names the login, so one session serves every tunnel with the same login. */
    String getIdentity();

    SshAuthType getAuthType();

    Connection3.Secret getPassword();

    String getKeyPath();

    boolean hasKeyPassword();

    Connection3.Secret getKeyPassword();
}
