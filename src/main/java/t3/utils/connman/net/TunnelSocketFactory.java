/*
 * Produces sockets whose connections go through an SSH tunnel: each socket from the delegate
 * factory is wrapped in an SshTunnelSocket with the stored configuration. The connecting overloads
 * create such a socket, optionally bind it, and connect it at once, so the tunnel is opened inside
 * these calls. The no-argument form returns the socket unconnected.
 */
package t3.utils.connman.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import app.utils.connman.ConnectionConfig;

public class TunnelSocketFactory extends SocketFactory
{
    /**
     * Defaults to the platform's default factory; setDelegate changes it only for sockets created
     * afterwards.
     */
    private SocketFactory delegate = SocketFactory.getDefault();
    private final ConnectionConfig sshConfig;

    public TunnelSocketFactory(final ConnectionConfig sshConfig)
    {
        this.sshConfig = sshConfig;
    }

    public void setDelegate(SocketFactory delegate)
    {
        this.delegate = delegate;
    }

    private Socket wrapSocket(Socket socket)
    {
        return new SshTunnelSocket(sshConfig, socket);
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return wrapSocket(delegate.createSocket());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        final Socket socket = this.createSocket();
        InetSocketAddress address = new InetSocketAddress(host, port);
        // The one-argument connect is routed by SshTunnelSocket with timeout 0, so it has no time
        // limit. Building the InetSocketAddress from a String host resolves the name locally
        // first.
        socket.connect(address);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        // Binds the local address first and connects to the remote host afterwards.
        final Socket socket = this.createSocket();
        InetSocketAddress address = new InetSocketAddress(localHost, localPort);
        // bind reaches the wrapped plain socket through DelegatingSocket, so the local address
        // applies to the socket that connects to the tunnel's local end.
        socket.bind(address);
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        final Socket socket = this.createSocket();
        InetSocketAddress address = new InetSocketAddress(host, port);
        socket.connect(address);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        throws IOException
    {
        // Converts the remote address to its textual IP and reuses the String overload, so the
        // bind-then-connect steps stay in one place.
        return this.createSocket(address.getHostAddress(), port, localAddress, localPort);
    }
}
