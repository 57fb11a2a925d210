package t3.utils.ssh;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.DirectConnection;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;

/**
 * A SOCKS5 proxy on a loopback port whose CONNECT requests are carried out by the SSH server
 * (direct-tcpip channels of the session).
 */
public class SocksProxy {

    private final SSHClient client;
    private final ServerSocket serverSocket;

    public SocksProxy(final SSHClient client) throws IOException {
        this.client = client;
        // Port 0 picks a free port. Binding to loopback means only this machine can connect.
        this.serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts clients until closed. */
    public void serve() throws IOException {
        while (!serverSocket.isClosed()) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                // A close() from another thread makes accept throw. That ends serve quietly, and
                // any other error is thrown on.
                if (serverSocket.isClosed()) {
                    return;
                }
                throw e;
            }
            // One thread per client, so a slow client never holds up accept.
            new NamedThread(() -> handle(socket), "SOCKS " + socket.getRemoteSocketAddress()).start();
        }
    }

    private void handle(final Socket socket) {
        // The socket is closed on every path out, replies and errors included.
        try (socket) {
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            final OutputStream out = socket.getOutputStream();
            // greeting: version, methods; answer "no authentication"
            if (in.readUnsignedByte() != 5) {
                return;
            }
            // The method list is skipped, and no authentication is chosen whatever the client
            // offered.
            in.skipBytes(in.readUnsignedByte());
            out.write(new byte[] {5, 0});
            // request: version, command, reserved, address type, address, port
            in.readUnsignedByte();
            final int command = in.readUnsignedByte();
            in.readUnsignedByte();
            final String host = readAddress(in, in.readUnsignedByte());
            final int port = in.readUnsignedShort();
            // Only CONNECT (1) is served. Other commands get reply 7, command not supported, with
            // a zero IPv4 address.
            if (command != 1) {
                out.write(new byte[] {5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                return;
            }
            // The channel opens before the success reply. If opening fails, the client gets no
            // reply and the socket closes.
            try (DirectConnection channel = client.newDirectConnection(host, port)) {
                out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                out.flush();
                final Thread upstream = new NamedThread(() -> pipe(in, channel.getOutputStream()), "SOCKS up " + host);
                upstream.start();
                // The server-to-client copy runs on this thread. When it ends, the upstream thread
                // is interrupted and the channel and socket close.
                pipe(channel.getInputStream(), out);
                upstream.interrupt();
            }
        } catch (IOException e) {
            Logger.debug(e, "SOCKS connection ended");
        }
    }

    private static String readAddress(final DataInputStream in, final int type) throws IOException {
        switch (type) {
            case 1: {
                final byte[] a = new byte[4];
                in.readFully(a);
                // IPv4 is 4 bytes. getByAddress does no name lookup.
                return InetAddress.getByAddress(a).getHostAddress();
            }
            case 3: {
                final byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                // Domain names are length-prefixed, up to 255 bytes, and are passed to the SSH
                // server unresolved.
                return new String(name, StandardCharsets.US_ASCII);
            }
            case 4: {
                final byte[] a = new byte[16];
                in.readFully(a);
                return InetAddress.getByAddress(a).getHostAddress();
            }
            default:
                // Any other type ends the connection through the IOException handler in handle.
                throw new IOException("Unknown SOCKS address type " + type);
        }
    }

    private static void pipe(final InputStream in, final OutputStream out) {
        final byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                // Each chunk is flushed, so interactive traffic is not held in a buffer.
                out.flush();
            }
        } catch (IOException e) {
            // A read or write error ends only this direction of the copy.
            Logger.trace(e);
        }
    }

    public boolean isClosed() {
        return serverSocket.isClosed();
    }

    public void close() throws IOException {
        serverSocket.close();
    }
}
