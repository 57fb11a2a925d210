package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Connects to an in-memory MongoDB server through the connect task of the connection dialog, by
 * way of the connection's SOCKS5 proxy (no SSH tunnel), and lists the server's databases and
 * collections through the connection it hands over.
 */
class ConnectTaskTest {

    private MongoServer server;
    private Display display;
    private Shell shell;

    @BeforeEach
    void setUp() {
        server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        display = Display.getDefault();
        shell = new Shell(display);
    }

    @AfterEach
    void tearDown() {
        shell.dispose();
        display.dispose();
        server.shutdownNow();
    }

    @Test
    void connectsAndListsDatabasesAndCollections() throws Exception {
        final AtomicInteger relayed = new AtomicInteger();
        final ServerSocket proxy = socksProxy(relayed);
        final Connection3 settings = new Connection3();
        settings.setName("local test");
        settings.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
        settings.setProxy(new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved("127.0.0.1", proxy.getLocalPort())));
        final Connection2 previous = new Connection2(settings);
        final AtomicReference<Connection2> handedOver = new AtomicReference<>();

        final Thread worker = new Thread(new ConnectTask(ConnectionManager2.getInstance(), shell, settings,
                (oldRef, newRef) -> {
                    assertEquals(previous, oldRef);
                    handedOver.set(newRef);
                }, previous));
        worker.start();
        final long deadline = System.currentTimeMillis() + 20_000;
        while (handedOver.get() == null && System.currentTimeMillis() < deadline) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        worker.join();

        final Connection2 connection = handedOver.get();
        assertNotNull(connection, "the listener received no connection");
        try {
            assertTrue(connection.isConnected());
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            connection.getDatabase("shop").createCollection("customers");
            assertTrue(connection.getDatabaseNames().contains("shop"), connection.getDatabaseNames().toString());
            assertEquals(List.of("customers", "orders"), connection.getCollectionNames("shop", false, true));
            assertTrue(relayed.get() > 0, "the proxy relayed no connection");
        } finally {
            ConnectionManager2.getInstance().closeConnection(connection);
            proxy.close();
        }
    }

    /** A SOCKS5 proxy on 127.0.0.1 (no authentication, CONNECT only) that counts what it relays. */
    private static ServerSocket socksProxy(final AtomicInteger relayed) throws IOException {
        final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    final Socket client = proxy.accept();
                    final DataInputStream in = new DataInputStream(client.getInputStream());
                    in.readUnsignedByte(); // greeting: version, methods; answer: no authentication
                    in.skipBytes(in.readUnsignedByte());
                    client.getOutputStream().write(new byte[] {5, 0});
                    in.skipBytes(3); // request: version, CONNECT, reserved, address type, address, port
                    final int type = in.readUnsignedByte();
                    final byte[] address = new byte[type == 1 ? 4 : in.readUnsignedByte()];
                    in.readFully(address);
                    final Socket target = new Socket(type == 1 ? InetAddress.getByAddress(address).getHostAddress()
                            : new String(address, StandardCharsets.US_ASCII), in.readUnsignedShort());
                    client.getOutputStream().write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                    relayed.incrementAndGet();
                    relay(in, target);
                    relay(target.getInputStream(), client);
                } catch (IOException e) {
                    // closed
                }
            }
        }).start();
        return proxy;
    }

    private static void relay(final InputStream from, final Socket to) {
        new Thread(() -> {
            try (to) {
                from.transferTo(to.getOutputStream());
            } catch (IOException e) {
                // one side closed
            }
        }).start();
    }

    @Test
    void refusesAServerThatDoesNotAnswer() throws Exception {
        final int unusedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            unusedPort = s.getLocalPort();
        }
        final Connection3 settings = new Connection3();
        settings.setHostAndPort("127.0.0.1", String.valueOf(unusedPort));
        settings.setConnectTimeout(1000);
        assertThrows(ConnectionException.class, () -> ConnectionManager2.getInstance().connect(settings));
    }
}
