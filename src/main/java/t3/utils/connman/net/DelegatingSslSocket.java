/*
 * Wraps another SSLSocket and forwards each overridden socket and TLS call to it, so the real
 * socket can be supplied or swapped after construction. The delegate field is the only state.
 * setDelegate stores it, and every forwarding method reads it through getDelegate, which throws
 * IllegalStateException while it is null. Only close tolerates a missing delegate. SSLSocket
 * methods that are not overridden here run on this object's own unconnected base socket, not on
 * the delegate.
 */
package t3.utils.connman.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class DelegatingSslSocket extends SSLSocket {
    /**
     * Protected so subclasses can read it directly; null until a socket is supplied.
     */
    protected SSLSocket delegate;

    /**
     * Leaves the delegate null, so setDelegate must come before any forwarded call.
     */
    protected DelegatingSslSocket() {
        this(null);
    }

    protected DelegatingSslSocket(SSLSocket socket) {
        setDelegate(socket);
    }

    /**
     * Not synchronized, and it does not close a previous delegate; later calls simply go to the
     * new socket.
     */
    public void setDelegate(SSLSocket delegate) {
        this.delegate = delegate;
    }

    /**
     * Central guard for every forwarded call: returns the current delegate, or turns a
     * use-before-set into an IllegalStateException with a clear message.
     */
    private SSLSocket getDelegate() {
        if (delegate != null) {
            return delegate;
        }

        throw new IllegalStateException("SSL socket has not been set");
    }

    /**
     * All TLS state, including an in-progress handshake session, lives in the delegate, never in
     * this wrapper.
     */
    @Override
    public SSLSession getHandshakeSession() {
        return getDelegate().getHandshakeSession();
    }

    @Override
    public SSLParameters getSSLParameters() {
        return getDelegate().getSSLParameters();
    }

    @Override
    public void setSSLParameters(SSLParameters p) {
        getDelegate().setSSLParameters(p);
    }

    /**
     * Connecting acts on the delegate, so connection status must be read back through the
     * forwarding isConnected below.
     */
    @Override
    public void connect(SocketAddress endpoint) throws IOException {
        getDelegate().connect(endpoint);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        getDelegate().connect(endpoint, timeout);
    }

    /**
     * Binding, like connecting, changes only the delegate; the wrapper's inherited base socket
     * stays unbound.
     */
    @Override
    public void bind(SocketAddress bindpoint) throws IOException {
        getDelegate().bind(bindpoint);
    }

    @Override
    public InetAddress getInetAddress() {
        return getDelegate().getInetAddress();
    }

    @Override
    public InetAddress getLocalAddress() {
        return getDelegate().getLocalAddress();
    }

    @Override
    public int getPort() {
        return getDelegate().getPort();
    }

    @Override
    public int getLocalPort() {
        return getDelegate().getLocalPort();
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return getDelegate().getRemoteSocketAddress();
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return getDelegate().getLocalSocketAddress();
    }

    @Override
    public SocketChannel getChannel() {
        return getDelegate().getChannel();
    }

    /**
     * Streams come straight from the delegate, so once obtained, reads and writes bypass this
     * wrapper entirely.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        return getDelegate().getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return getDelegate().getOutputStream();
    }

    /**
     * Socket options are set on and read from the delegate, so values set here are visible on the
     * delegate socket itself.
     */
    @Override
    public void setTcpNoDelay(boolean on) throws SocketException {
        getDelegate().setTcpNoDelay(on);
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException {
        return getDelegate().getTcpNoDelay();
    }

    @Override
    public void setSoLinger(boolean on, int linger) throws SocketException {
        getDelegate().setSoLinger(on, linger);
    }

    @Override
    public int getSoLinger() throws SocketException {
        return getDelegate().getSoLinger();
    }

    @Override
    public void sendUrgentData(int data) throws IOException {
        getDelegate().sendUrgentData(data);
    }

    @Override
    public void setOOBInline(boolean on) throws SocketException {
        getDelegate().setOOBInline(on);
    }

    @Override
    public boolean getOOBInline() throws SocketException {
        return getDelegate().getOOBInline();
    }

    /**
     * The synchronized overrides lock this wrapper, not the delegate, so they serialize only calls
     * made through this object.
     */
    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        getDelegate().setSoTimeout(timeout);
    }

    @Override
    public synchronized int getSoTimeout() throws SocketException {
        return getDelegate().getSoTimeout();
    }

    @Override
    public synchronized void setSendBufferSize(int size) throws SocketException {
        getDelegate().setSendBufferSize(size);
    }

    @Override
    public synchronized int getSendBufferSize() throws SocketException {
        return getDelegate().getSendBufferSize();
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) throws SocketException {
        getDelegate().setReceiveBufferSize(size);
    }

    @Override
    public synchronized int getReceiveBufferSize() throws SocketException {
        return getDelegate().getReceiveBufferSize();
    }

    @Override
    public void setKeepAlive(boolean on) throws SocketException {
        getDelegate().setKeepAlive(on);
    }

    @Override
    public boolean getKeepAlive() throws SocketException {
        return getDelegate().getKeepAlive();
    }

    @Override
    public void setTrafficClass(int tc) throws SocketException {
        getDelegate().setTrafficClass(tc);
    }

    @Override
    public int getTrafficClass() throws SocketException {
        return getDelegate().getTrafficClass();
    }

    @Override
    public void setReuseAddress(boolean on) throws SocketException {
        getDelegate().setReuseAddress(on);
    }

    @Override
    public boolean getReuseAddress() throws SocketException {
        return getDelegate().getReuseAddress();
    }

    /**
     * Reads the field directly instead of calling getDelegate, so closing an unset wrapper does
     * nothing. isClosed on such a wrapper still throws.
     */
    @Override
    public synchronized void close() throws IOException {
        if (delegate != null) {
            getDelegate().close();
        }
    }

    @Override
    public void shutdownInput() throws IOException {
        getDelegate().shutdownInput();
    }

    @Override
    public void shutdownOutput() throws IOException {
        getDelegate().shutdownOutput();
    }

    /**
     * Returns the delegate's description, so even logging an unset wrapper throws
     * IllegalStateException.
     */
    @Override
    public String toString() {
        return getDelegate().toString();
    }

    /**
     * Status queries reflect only the delegate's state, never the inherited base socket's.
     */
    @Override
    public boolean isConnected() {
        return getDelegate().isConnected();
    }

    @Override
    public boolean isBound() {
        return getDelegate().isBound();
    }

    @Override
    public boolean isClosed() {
        return getDelegate().isClosed();
    }

    @Override
    public boolean isInputShutdown() {
        return getDelegate().isInputShutdown();
    }

    @Override
    public boolean isOutputShutdown() {
        return getDelegate().isOutputShutdown();
    }

    @Override
    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        getDelegate().setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    /**
     * Cipher suites and protocols are read and set on the delegate, so changes made here apply to
     * the delegate's handshakes.
     */
    @Override
    public String[] getSupportedCipherSuites() {
        return getDelegate().getSupportedCipherSuites();
    }

    @Override
    public String[] getEnabledCipherSuites() {
        return getDelegate().getEnabledCipherSuites();
    }

    @Override
    public void setEnabledCipherSuites(String[] suites) {
        getDelegate().setEnabledCipherSuites(suites);
    }

    @Override
    public String[] getSupportedProtocols() {
        return getDelegate().getSupportedProtocols();
    }

    @Override
    public String[] getEnabledProtocols() {
        return getDelegate().getEnabledProtocols();
    }

    @Override
    public void setEnabledProtocols(String[] protocols) {
        getDelegate().setEnabledProtocols(protocols);
    }

    /**
     * On an SSLSocket, getSession can start a handshake if none has run; here that happens on the
     * delegate.
     */
    @Override
    public SSLSession getSession() {
        return getDelegate().getSession();
    }

    /**
     * Listeners are registered on the delegate, so a completed-handshake event reports the
     * delegate, not this wrapper, as its socket.
     */
    @Override
    public void addHandshakeCompletedListener(HandshakeCompletedListener listener) {
        getDelegate().addHandshakeCompletedListener(listener);
    }

    @Override
    public void removeHandshakeCompletedListener(HandshakeCompletedListener listener) {
        getDelegate().removeHandshakeCompletedListener(listener);
    }

    @Override
    public void startHandshake() throws IOException {
        getDelegate().startHandshake();
    }

    /**
     * Client or server mode is held by the delegate and has to be chosen before its handshake
     * starts.
     */
    @Override
    public void setUseClientMode(boolean mode) {
        getDelegate().setUseClientMode(mode);
    }

    @Override
    public boolean getUseClientMode() {
        return getDelegate().getUseClientMode();
    }

    @Override
    public void setNeedClientAuth(boolean need) {
        getDelegate().setNeedClientAuth(need);
    }

    @Override
    public boolean getNeedClientAuth() {
        return getDelegate().getNeedClientAuth();
    }

    @Override
    public void setWantClientAuth(boolean want) {
        getDelegate().setWantClientAuth(want);
    }

    @Override
    public boolean getWantClientAuth() {
        return getDelegate().getWantClientAuth();
    }

    @Override
    public void setEnableSessionCreation(boolean flag) {
        getDelegate().setEnableSessionCreation(flag);
    }

    @Override
    public boolean getEnableSessionCreation() {
        return getDelegate().getEnableSessionCreation();
    }
}
