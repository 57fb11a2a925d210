package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.bson.BsonDocument;
import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Indexes;
import com.mongodb.event.CommandListener;
import com.mongodb.event.CommandStartedEvent;

import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.mongodb.app.AppController;
import standins.CommandBackend;

/**
 * The collection tab opened from the navigator runs its query with the index hint chosen in its
 * query builder: an index by name, then a collection scan.
 */
class IndexHintTabTest {

    @Test
    void runsTheQueryWithTheChosenHint() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        List<BsonDocument> finds = new CopyOnWriteArrayList<>();
        MongoClient client = MongoClients.create(MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString("mongodb://127.0.0.1:" + server.getLocalAddress().getPort()))
                .addCommandListener(new CommandListener() {
                    @Override
                    public void commandStarted(CommandStartedEvent event) {
                        if (event.getCommandName().equals("find") && event.getCommand().containsKey("hint")) {
                            finds.add(event.getCommand().clone());
                        }
                    }
                }).build());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<String> dialogs = new ArrayList<>();
        try {
            MongoCollection<Document> pets = client.getDatabase("zoo").getCollection("pets");
            pets.insertOne(new Document("_id", 1).append("kind", "cat"));
            pets.insertOne(new Document("_id", 2).append("kind", "dog"));
            pets.createIndex(Indexes.ascending("kind"));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            closeDialogs(display, shell, dialogs);
            ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            window.getNavigator().getTreeViewer()
                    .setSelection(new StructuredSelection(serverNode.findDatabaseNode("zoo").findCollection("pets")));
            window.openCollection("test");
            CollectionTab tab = window.lookup(window.getDocumentTabs(), CollectionTab.class);
            IndexHintTab hint = find(tab, IndexHintTab.class);
            org.eclipse.swt.widgets.List indexList = find(hint, org.eclipse.swt.widgets.List.class);
            waitFor(display, () -> indexList.getItemCount() == 2);

            indexList.select(Arrays.asList(indexList.getItems()).indexOf("kind_1"));
            indexList.notifyListeners(SWT.Selection, new Event());
            tab.execute();
            waitFor(display, () -> !finds.isEmpty() && shown(tab) == 2);
            assertEquals(BsonDocument.parse("{$hint: 'kind_1'}"), finds.get(finds.size() - 1).get("hint"));

            Button scan = Arrays.stream(find(hint, Button.class).getParent().getChildren())
                    .map(Button.class::cast).filter(b -> b.getText().equals("Collection scan")).findFirst().orElseThrow();
            scan.notifyListeners(SWT.Selection, new Event());
            int before = finds.size();
            tab.execute();
            waitFor(display, () -> finds.size() > before && shown(tab) == 2);
            assertEquals(BsonDocument.parse("{$natural: 1}"), finds.get(finds.size() - 1).get("hint"));
            assertEquals(List.of(), dialogs);
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static int shown(CollectionTab tab) {
        return tab.getResultsView().createContentProvider().getDocuments().size();
    }

    /** Closes (and notes) every other shell that opens, so that no dialog waits for an answer. */
    private static void closeDialogs(Display display, Shell main, List<String> dialogs) {
        display.timerExec(200, () -> {
            if (main.isDisposed()) {
                return;
            }
            for (Shell s : display.getShells()) {
                if (s != main && s.isVisible()) {
                    dialogs.add(s.getText());
                    s.close();
                }
            }
            closeDialogs(display, main, dialogs);
        });
    }

    private static <T> T find(Composite parent, Class<T> type) {
        for (Control control : parent.getChildren()) {
            if (type.isInstance(control)) {
                return type.cast(control);
            }
            if (control instanceof Composite) {
                T found = find((Composite) control, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(Display display, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }
}
