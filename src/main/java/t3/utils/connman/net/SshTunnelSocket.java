/*
 * Routes a socket's connection through an SSH port forward. connect() opens a forwarder to the
 * requested host and port from the session for the stored configuration, then connects the wrapped
 * socket to the forwarder's local end. The tunnel field holds the current forwarder and is closed
 * on reconnect, on close, when a stream cannot be obtained, and at finalization. SSH failures and
 * endpoints that are not InetSocketAddress both surface as IOException.
 */
package t3.utils.connman.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.pmw.tinylog.Logger;

import t3.utils.ssh.SshException;
import t3.utils.ssh.PortForwarder;
import t3.utils.ssh.SshSession;
import app.utils.connman.ConnectionConfig;

class SshTunnelSocket extends DelegatingSocket
{
    private final ConnectionConfig sshConfig;
    /**
     * Starts as SshSession.NULL_FORWARDER. Each connect() closes the current tunnel and replaces it.
     */
    private PortForwarder tunnel = SshSession.NULL_FORWARDER;

    public SshTunnelSocket(final ConnectionConfig sshConfig, final Socket delegate)
    {
        super(delegate);
        this.sshConfig = sshConfig;
    }

    @Override
    public void connect(SocketAddress endpoint) throws IOException
    {
        // Routes to the two-argument form so the tunnel is opened on both paths; 0 means no time
        // limit.
        this.connect(endpoint, 0);
    }

    @Override
    public void connect(SocketAddress endpoint, int timeout) throws IOException
    {
        try
        {
            // Closes the previous forwarder before opening a new one, so a reconnect does not
            // leave the old tunnel open.
            tunnel.close();
            final InetSocketAddress address = (InetSocketAddress) endpoint;
            // getHostString passes the name or literal as given, without a reverse lookup.
            tunnel = SshSession.getSession(sshConfig).openForwarder(address.getHostString(), address.getPort());
            Logger.debug("Socket connecting through " + tunnel);
            int port = tunnel.getLocalPort();
            String hostname = tunnel.getLocalHost();
            // connect to the local end of the tunnel instead of the requested endpoint
            super.connect(new InetSocketAddress(hostname, port), timeout);
        } catch (SshException e)
        {
            Logger.warn(e);
            tunnel.close();
            throw new IOException("Failed to create SSH tunnel: " + e.getMessage(), e);
        } catch (ClassCastException cce)
        {
            Logger.error(cce);
            throw new IOException("Unsupported connection type: " + cce.getMessage(), cce);
        }
    }

    @Override
    public synchronized void close() throws IOException
    {
        try
        {
            // The tunnel is closed first and the delegate in finally, so the socket is closed even
            // when closing the tunnel throws.
            tunnel.close();
        } finally
        {
            super.close();
        }
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        try
        {
            return super.getInputStream();
        } catch (IOException e)
        {
            // Closing the tunnel on failure releases the forward, while the original exception
            // still reaches the caller.
            Logger.error(e);
            tunnel.close();
            throw e;
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
        try
        {
            return super.getOutputStream();
        } catch (IOException e)
        {
            Logger.error(e);
            tunnel.close();
            throw e;
        }
    }

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            // Last-resort cleanup of the forward when the socket is collected without close().
            tunnel.close();
        } finally
        {
            super.finalize();
        }
    }
}
