package t3.utils.export.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TaskEvents;
import app.task.BsonArchiveImportTask;
import app.task.TaskManager;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.mongodb.app.AppController;
import standins.CommandBackend;
import t3.utils.store.AppSettings;

/**
 * A gzipped mongodump archive (mongodump's default) is restored from the archive import tab once
 * its "Gzip compressed" box is ticked: the box's listener passes --gzip to mongorestore.
 */
class BsonArchiveGzipImportTest {

    @TempDir
    Path home;

    @Test
    void gzipBoxOnTheArchiveTabRestoresAGzippedArchive() throws Exception {
        System.setProperty("user.home", home.toString());
        Field instance = TaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        String uri = "mongodb://127.0.0.1:" + server.getLocalAddress().getPort();
        MongoClient client = MongoClients.create(uri);
        Shell shell = new Shell(Display.getDefault());
        try {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1).append("item", "tea"));
            Path archive = home.resolve("shop.archive.gz");
            standins.MongoDumpStandIn.main(new String[] {"--uri=" + uri, "--db=shop", "--gzip", "--archive=" + archive});
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
            ServerNode serverNode = new ServerNode(new Connection2(info, client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            ConnectionManager2.getInstance().addConnection(info);
            Path tool = Paths.get("stubs/standins/bin/mongorestore").toAbsolutePath();
            AppSettings.getInstance().getPreferences().put("tool.mongorestore", "mongorestore:user_specified:|" + tool);

            BsonArchiveImportTask task = new BsonArchiveImportTask("Restore", serverNode.getConnection(), "copy", null);
            TaskEvents.getInstance().openTask(window.getDocumentTabs(), -1, task);
            BsonArchiveImportView view = window.lookup(window.getDocumentTabs(), BsonArchiveImportView.class);
            view.setArchive(archive.toString());
            view.combo.setSelection(true);
            view.combo.notifyListeners(SWT.Selection, new Event());
            task.execute(false);

            MongoCollection<Document> copy = client.getDatabase("copy").getCollection("orders");
            long end = System.currentTimeMillis() + 30_000;
            while (copy.countDocuments() == 0 && System.currentTimeMillis() < end) {
                if (!shell.getDisplay().readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            assertEquals("tea", copy.find().first().getString("item"));
        } finally {
            while (shell.getDisplay().readAndDispatch()) {
            }
            shell.dispose();
            Field events = TaskEvents.class.getDeclaredField("instance");
            events.setAccessible(true);
            events.set(null, null);
            client.close();
            server.shutdownNow();
        }
    }
}
