package app.tasks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.eldanex.gui.AppWindow;
import app.task.TaskHandle;
import app.task.TaskManager;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.gui.PathField;
import app.utils.indextree.Database;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import eldanex.mongodb.app.AppController;
import t3.eldanex.gui.intellishell.dialog.IntelliShellScriptTab;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.editor.code.CodeEditor;
import t3.utils.export.node.DatabaseSource;

/**
 * An IntelliShell script task made in New Task's editor for a new script job and saved, run from
 * the Tasks list, runs its script against its connection and database.
 */
class ScriptTaskRunTest {

    @TempDir
    Path home;

    @Test
    void scriptTaskRunFromTheTasksListChangesItsDatabase() throws Exception {
        System.setProperty("user.home", home.toString());
        Field f = TaskManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Shell shell = new Shell(Display.getDefault());
        try {
            MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
            orders.insertOne(new Document("_id", 1).append("item", "tea"));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            Field events = app.eldanex.gui.TaskEvents.class.getDeclaredField("instance");
            events.setAccessible(true);
            events.set(null, null);
            new AppController(window);
            window.createContents();
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
            ConnectionManager2.getInstance().addConnection(info);
            window.showItems(new ArrayList<>(List.of(new Database(new Connection2(info, client)))));

            // New Task > IntelliShell Script's editor on a new job (as AppWindow.openTask opens it,
            // past the licence check): a unit on shop, its script typed in, saved as a task
            ContentTabItem item = window.getDocumentTabs().addTab(window.getDocumentTabs().getActiveFolder());
            item.setText("IntelliShell Script");
            IntelliShellScriptTab editor = IntelliShellScriptTab.create(item.getFolder(), item);
            item.setControl(editor);
            editor.addUnit(new DatabaseSource(info.getId(), "shop"));
            find(editor.getScriptEditor().getEditorTab(), CodeEditor.class).setText("db.orders.insertOne({_id: 2, item: 'ham'});\n"
                    + "db.orders.updateOne({_id: 1}, {$set: {item: 'coffee'}});");
            Path out = home.resolve("nightly.txt");
            find(editor, PathField.class).setPath(out.toString());
            Display display = shell.getDisplay();
            display.asyncExec(() -> pressDefault(display, "Save Task", "IntelliShell Script Tasks", "Task saved"));
            editor.getResult().setEnabled(true);
            editor.close(true);

            // the Task Viewer that the save offers lists the task read back from tasks.xml
            f.set(null, null);
            TaskHandle task = TaskManager.getInstance().findTask(editor.getResult().getTaskId(), null);
            TasksTabPanel tasks = window.lookup(window.getDocumentTabs(), TasksTabPanel.class);
            tasks.getTree().reloadTree();
            tasks.getTree().getTable().getViewer().setSelection(new StructuredSelection(task));
            display.asyncExec(() -> pressDefault(display, "Run Task"));
            tasks.getTree().run();

            long end = System.currentTimeMillis() + 30_000;
            BooleanSupplier done = () -> orders.countDocuments() == 2
                    && "coffee".equals(orders.find(new Document("_id", 1)).first().getString("item")) && Files.isRegularFile(out);
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            assertTrue(done.getAsBoolean(), "the script did not run or wrote no output");
        } finally {
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static <T> T find(Control control, Class<T> type) {
        if (type.isInstance(control)) {
            return type.cast(control);
        }
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            T found = find(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Presses the default button of the dialogs with these titles, one after the other. */
    private static void pressDefault(Display display, String... titles) {
        for (Shell s : display.getShells()) {
            if (titles[0].equals(s.getText()) && s.getDefaultButton() != null) {
                s.getDefaultButton().notifyListeners(SWT.Selection, null);
                if (titles.length > 1) {
                    display.asyncExec(() -> pressDefault(display, Arrays.copyOfRange(titles, 1, titles.length)));
                }
                return;
            }
        }
        display.asyncExec(() -> pressDefault(display, titles));
    }
}
