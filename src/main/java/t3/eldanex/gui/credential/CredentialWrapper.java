/*
 * Presents a ChatPanel as CredentialData by passing every getter and setter straight to the
 * wrapped panel. Code written against the interface can then read and change a panel's connection
 * settings the same way it handles an SshCredential. No values are kept here. Each call reads or
 * writes the panel's own state, so a change made through the wrapper shows on the panel at once.
 */
package t3.eldanex.gui.credential;

import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.ssh.ChatPanel;
import t3.utils.ssh.FloatingWindow;
import app.utils.connman.ConnectionConfig;

/**
 * Adapter class which delegates all credential data to a ChatPanel.
 */
public class CredentialWrapper implements CredentialData {
    /**
     * The panel that every call goes to. A null delegate makes each interface method throw
     * NullPointerException, because the call is made on the field directly.
     */
    private ChatPanel delegate;

    public CredentialWrapper(final ChatPanel delegate) {
        this.delegate = delegate;
    }

    public ChatPanel getDelegate() {
        return delegate;
    }

    /**
     * Swapping the delegate copies nothing. Values set earlier stay on the old panel, and later
     * calls act on the new one.
     */
    public void setDelegate(final ChatPanel delegate) {
        this.delegate = delegate;
    }

    @Override
    public ConnectionConfig getServerDescription() {
        return delegate.getServerDescription();
    }

    /**
     * Setters here record no modification time of their own, unlike the setters of SshCredential.
     */
    @Override
    public void setServerDescription(final ConnectionConfig serverDescription) {
        delegate.setServerDescription(serverDescription);
    }

    @Override
    public String getUsername() {
        return delegate.getUsername();
    }

    @Override
    public void setUsername(final String username) {
        delegate.setUsername(username);
    }

    @Override
    public FloatingWindow getAuthMode() {
        return delegate.getAuthMode();
    }

    @Override
    public void setAuthMode(final FloatingWindow authMode) {
        delegate.setAuthMode(authMode);
    }

    @Override
    public EncryptedSecret getSshPassword() {
        return delegate.getSshPassword();
    }

    @Override
    public void setSshPassword(final EncryptedSecret sshPassword) {
        delegate.setSshPassword(sshPassword);
    }

    @Override
    public String getPrivateKeyPath() {
        return delegate.getPrivateKeyPath();
    }

    @Override
    public void setPrivateKeyPath(final String privateKeyPath) {
        delegate.setPrivateKeyPath(privateKeyPath);
    }

    @Override
    public boolean isUsePrivateKeyPassword() {
        return delegate.isUsePrivateKeyPassword();
    }

    @Override
    public void setUsePrivateKeyPassword(final boolean usePrivateKeyPassword) {
        delegate.setUsePrivateKeyPassword(usePrivateKeyPassword);
    }

    @Override
    public EncryptedSecret getPrivateKeyPassword() {
        return delegate.getPrivateKeyPassword();
    }

    @Override
    public void setPrivateKeyPassword(final EncryptedSecret privateKeyPassword) {
        delegate.setPrivateKeyPassword(privateKeyPassword);
    }

}
