package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.List;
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
 * Connects to an in-memory MongoDB server through the connect task of the connection dialog and
 * lists the server's databases and collections through the connection it hands over.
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
        final Connection3 settings = new Connection3();
        settings.setName("local test");
        settings.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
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
        } finally {
            ConnectionManager2.getInstance().closeConnection(connection);
        }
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
