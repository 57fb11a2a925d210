/*
 * Wraps another Socket and forwards each overridden Socket operation to it: connect, bind,
 * options, streams, shutdown, close and state queries. Subclasses can intercept chosen calls and
 * inherit the rest. The delegate field is protected and not final, so subclasses can replace the
 * wrapped socket. Results of the overridden methods come from the delegate, not from the wrapper's
 * own Socket base.
 */
package t3.utils.connman.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

/**
 * {@link DelegatingSocket} delegates all {@link Socket} operations to the specified delegate instance
 */
public class DelegatingSocket extends Socket
{
    /**
     * Runs the no-argument Socket constructor first and then stores delegate. A null delegate is
     * not rejected, and each forwarded call would then throw NullPointerException.
     */
    public DelegatingSocket(Socket delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Every overridden method reads this field at call time, so replacing it redirects all later
     * calls.
     */
    protected Socket delegate;

    @Override
    public void connect(SocketAddress endpoint) throws IOException
    {
        // Forwards to the delegate's one-argument connect rather than to connect(endpoint, 0), so
        // a subclass overriding only the two-argument form must route this one itself, as
        // SshTunnelSocket does.
        delegate.connect(endpoint);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException
    {
        delegate.connect(endpoint, timeout);
    }

    @Override
    public void bind(SocketAddress bindpoint) throws IOException
    {
        delegate.bind(bindpoint);
    }

    @Override
    public InetAddress getInetAddress()
    {
        return delegate.getInetAddress();
    }

    @Override
    public InetAddress getLocalAddress()
    {
        return delegate.getLocalAddress();
    }

    @Override
    public int getPort()
    {
        return delegate.getPort();
    }

    @Override
    public int getLocalPort()
    {
        return delegate.getLocalPort();
    }

    @Override
    public SocketAddress getRemoteSocketAddress()
    {
        return delegate.getRemoteSocketAddress();
    }

    @Override
    public SocketAddress getLocalSocketAddress()
    {
        return delegate.getLocalSocketAddress();
    }

    @Override
    public SocketChannel getChannel()
    {
        return delegate.getChannel();
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        return delegate.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
        return delegate.getOutputStream();
    }

    @Override
    public void setTcpNoDelay(boolean on) throws SocketException
    {
        delegate.setTcpNoDelay(on);
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException
    {
        return delegate.getTcpNoDelay();
    }

    @Override
    public void setSoLinger(boolean on, int linger) throws SocketException
    {
        delegate.setSoLinger(on, linger);
    }

    @Override
    public int getSoLinger() throws SocketException
    {
        return delegate.getSoLinger();
    }

    @Override
    public void sendUrgentData(int data) throws IOException
    {
        delegate.sendUrgentData(data);
    }

    @Override
    public void setOOBInline(boolean on) throws SocketException
    {
        delegate.setOOBInline(on);
    }

    @Override
    public boolean getOOBInline() throws SocketException
    {
        return delegate.getOOBInline();
    }

    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException
    {
        // synchronized locks this wrapper, not the delegate, so it orders only calls made through
        // the wrapper.
        delegate.setSoTimeout(timeout);
    }

    @Override
    public synchronized int getSoTimeout() throws SocketException
    {
        return delegate.getSoTimeout();
    }

    @Override
    public synchronized void setSendBufferSize(int size) throws SocketException
    {
        delegate.setSendBufferSize(size);
    }

    @Override
    public synchronized int getSendBufferSize() throws SocketException
    {
        return delegate.getSendBufferSize();
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) throws SocketException
    {
        delegate.setReceiveBufferSize(size);
    }

    @Override
    public synchronized int getReceiveBufferSize() throws SocketException
    {
        return delegate.getReceiveBufferSize();
    }

    @Override
    public void setKeepAlive(boolean on) throws SocketException
    {
        delegate.setKeepAlive(on);
    }

    @Override
    public boolean getKeepAlive() throws SocketException
    {
        return delegate.getKeepAlive();
    }

    @Override
    public void setTrafficClass(int tc) throws SocketException
    {
        delegate.setTrafficClass(tc);
    }

    @Override
    public int getTrafficClass() throws SocketException
    {
        return delegate.getTrafficClass();
    }

    @Override
    public void setReuseAddress(boolean on) throws SocketException
    {
        delegate.setReuseAddress(on);
    }

    @Override
    public boolean getReuseAddress() throws SocketException
    {
        return delegate.getReuseAddress();
    }

    @Override
    public synchronized void close() throws IOException
    {
        // Closes only the delegate; subclasses that hold extra resources, such as the SSH tunnel,
        // close those around this call.
        delegate.close();
    }

    @Override
    public void shutdownInput() throws IOException
    {
        delegate.shutdownInput();
    }

    @Override
    public void shutdownOutput() throws IOException
    {
        delegate.shutdownOutput();
    }

    @Override
    public String toString()
    {
        // The delegate's text is returned, so log lines show the inner socket's addresses rather
        // than the wrapper.
        return delegate.toString();
    }

    @Override
    public boolean isConnected()
    {
        // Connection state comes from the delegate, not from the wrapper's own Socket base.
        return delegate.isConnected();
    }

    @Override
    public boolean isBound()
    {
        return delegate.isBound();
    }

    @Override
    public boolean isClosed()
    {
        return delegate.isClosed();
    }

    @Override
    public boolean isInputShutdown()
    {
        return delegate.isInputShutdown();
    }

    @Override
    public boolean isOutputShutdown()
    {
        return delegate.isOutputShutdown();
    }

    @Override
    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth)
    {
        delegate.setPerformancePreferences(connectionTime, latency, bandwidth);
    }
}
