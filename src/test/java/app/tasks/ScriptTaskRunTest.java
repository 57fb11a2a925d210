package app.tasks;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import app.eldanex.gui.AppWindow;
import app.task.ExportTask;
import app.task.TaskHandle;
import app.task.TaskManager;
import app.utils.AppPaths;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.gui.PathField;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import eldanex.mongodb.app.AppController;
import eldanex.mongodb.app.Studio3TApp;
import t3.eldanex.gui.intellishell.IntelliShellController;
import t3.eldanex.gui.intellishell.dialog.IntelliShellScriptTab;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.editor.code.CodeEditor;
import t3.utils.export.ExportJob;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.format.ExportUnitFactory;
import t3.utils.export.node.CollectionSource;
import t3.utils.export.node.DatabaseSource;

/**
 * New Task's IntelliShell script editor: a unit's page shows its head and, below it, the shell,
 * which runs on the unit's database; Save task is
 * refused by the licence check before anything is written; the task saved just behind the check,
 * run from the Tasks list, runs its script against its connection and database and writes the
 * unit's target file, which may have any extension; its Edit (double-click, Ctrl+E) stops at the
 * licence check, and just behind it opens the task's editor with its unit's script and target; F2
 * renames a folder. An export task into another collection, run from the Tasks list, is named and
 * logged by its target collection.
 */
class ScriptTaskRunTest {

    @TempDir
    Path home;

    @Test
    void scriptTaskRunFromTheTasksListChangesItsDatabase() throws Exception {
        System.setProperty("user.home", home.toString());
        System.setProperty("3t.logLevel", "INFO");
        Studio3TApp.configureLogging();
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
            window.showItems(new ArrayList<>(List.of(new ServerNode(new Connection2(info, client)))));

            // New Task > IntelliShell Script's editor on a new job (as AppWindow.openTask opens it,
            // past the licence check): a unit on shop, its script typed in
            ContentTabItem item = window.getDocumentTabs().addTab(window.getDocumentTabs().getActiveFolder());
            item.setText("IntelliShell Script");
            IntelliShellScriptTab editor = IntelliShellScriptTab.create(item.getFolder(), item);
            item.setControl(editor);
            window.getDocumentTabs().selectTab(item);
            editor.addUnit(new DatabaseSource(info.getId(), "shop"));
            // its page: the head at its own height, the script editor below it filling the rest, as opened and resized
            Composite script = editor.getScriptEditor().getParent();
            for (Point size : List.of(new Point(1400, 900), new Point(1000, 700))) {
                shell.setSize(size);
                shell.open();
                waitFor(shell.getDisplay(), () -> {
                    Rectangle head = script.getParent().getChildren()[0].getBounds(), area = script.getBounds();
                    return head.height < 200 && area.y >= head.y + head.height && area.height > 200
                            && area.y + area.height > script.getParent().getSize().y - 20 && script.getParent().getSize().y > size.y - 300;
                });
            }
            find(editor.getScriptEditor().getEditorTab(), CodeEditor.class).setText("db.orders.insertOne({item: 'ham'});\n"
                    + "db.orders.updateOne({_id: 1}, {$set: {item: 'coffee'}});");
            // a target that is not .txt: the field shows no error, and the run writes it
            Path out = home.resolve("unit1-out.js");
            PathField target = find(editor, PathField.class);
            target.setPath(out.toString());
            assertTrue(Arrays.stream(target.getChildren()).noneMatch(c -> c instanceof Label && !((Label) c).getText().isEmpty()));
            Display display = shell.getDisplay();
            List<String> dialogs = pressDialogs(shell, "Save Task", "IntelliShell Script Tasks", "Task saved", "Run Task", "Tasks");

            // Run entire script in the unit's shell, once it has started, runs on the unit's database
            Method idle = IntelliShellController.class.getDeclaredMethod("isIdle");
            idle.setAccessible(true);
            waitFor(display, () -> invoke(idle, editor.getScriptEditor().getController()));
            runItem(editor.getScriptEditor()).notifyListeners(SWT.Selection, new Event());
            waitFor(display, () -> orders.countDocuments() == 2);

            // Save task: without a licence the feature check refuses it and nothing is written
            editor.getResult().setEnabled(true);
            assertEquals(List.of("IntelliShell Script Tasks"), dialogs);
            f.set(null, null);
            assertTrue(TaskManager.getInstance().childrenOf(null).isEmpty());

            // just behind the check, the save writes the task that the editor builds
            Field factory = TaskEditorContainer.class.getDeclaredField("taskFactory");
            factory.setAccessible(true);
            TaskHandle task = (TaskHandle) ((BiFunction) factory.get(editor.getResult())).apply("nightly", true);
            assertTrue(TaskManager.getInstance().save(task));
            TaskHandle export = new ExportTask("keep", new ExportJob(List.of(ExportUnitFactory.createUnit(
                    new CollectionSource(info.getId(), "shop", "orders"), ExportFormat.COLLECTION))), home.toString());
            assertTrue(TaskManager.getInstance().save(export));
            editor.close(true);

            // the Task Viewer lists the task read back from tasks.xml; Run Task runs it
            f.set(null, null);
            window.openTasks();
            TasksTabPanel tasks = window.lookup(window.getDocumentTabs(), TasksTabPanel.class);
            tasks.getTree().reloadTree();
            tasks.getTree().getTable().getViewer().setSelection(new StructuredSelection(TaskManager.getInstance().findTask(task.getId(), null)));
            tasks.getTree().run();

            waitFor(display, () -> orders.countDocuments() == 3
                    && "coffee".equals(orders.find(new Document("_id", 1)).first().getString("item")) && Files.isRegularFile(out));
            tasks.getTree().getTable().getViewer().setSelection(new StructuredSelection(TaskManager.getInstance().findTask(export.getId(), null)));
            tasks.getTree().run();
            waitFor(display, () -> assertDoesNotThrow(() -> Files.readString(AppPaths.resolve("log.txt"))).matches(
                    "(?s).*Export to  > shop > orders_exported started from keep.*3 documents exported to  > shop > orders_exported\n.*"));

            // Edit (double-click, Ctrl+E) stops at the licence's Tasks check, saying so; on a folder it
            // only expands it. Just behind the check the task opens in its editor with its unit's script and target.
            Tree tree = tasks.getTree().getTable().getViewer().getTree();
            tree.notifyListeners(SWT.DefaultSelection, new Event());
            Event ctrlE = new Event();
            ctrlE.keyCode = 'e';
            ctrlE.stateMask = SWT.MOD1;
            tree.notifyListeners(SWT.KeyDown, ctrlE);
            assertEquals(List.of("Tasks", "Tasks"), dialogs.subList(dialogs.size() - 2, dialogs.size()));
            TaskHandle saved = TaskManager.getInstance().findTask(task.getId(), null);
            assertTrue(!app.eldanex.gui.TaskEvents.getInstance().isOpen(saved));
            TaskHandle folder = new app.task.TaskFolder("Nightly");
            TaskManager.getInstance().save(folder);
            saved.setFolderId(folder.getId());
            TaskManager.getInstance().save(saved);
            tasks.getTree().reloadTree();
            tasks.getTree().collapse();
            tasks.getTree().getTable().getViewer().setSelection(new StructuredSelection(folder));
            tree.notifyListeners(SWT.DefaultSelection, new Event());
            assertTrue(tasks.getTree().getTable().getViewer().getExpandedState(folder));
            // F2 (Rename task) opens the folder's rename box, which a click no longer opens
            Event f2 = new Event();
            f2.keyCode = SWT.F2;
            tree.notifyListeners(SWT.KeyDown, f2);
            assertTrue(tasks.getTree().getTable().getViewer().isCellEditorActive());
            tasks.getTree().getTable().getViewer().cancelEditing();
            assertEquals(2, java.util.Collections.frequency(dialogs, "Tasks"));
            saved.showIn(window.getDocumentTabs());
            IntelliShellScriptTab opened = window.lookup(window.getDocumentTabs(), IntelliShellScriptTab.class);
            opened.editUnitById(1);
            assertEquals(out.toString(), find(opened, PathField.class).getPath());
            assertTrue(find(opened.getScriptEditor().getEditorTab(), CodeEditor.class).getText().contains("{$set: {item: 'coffee'}}"));
            opened.close(true);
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

    /** The "Run entire script" item of the shell's script editor. */
    private static ToolItem runItem(Composite parent) {
        for (Control child : parent.getChildren()) {
            for (ToolItem toolItem : child instanceof ToolBar ? ((ToolBar) child).getItems() : new ToolItem[0]) {
                if (String.valueOf(toolItem.getToolTipText()).startsWith("Run entire script")) {
                    return toolItem;
                }
            }
            ToolItem found = child instanceof Composite ? runItem((Composite) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean invoke(Method method, Object target) {
        try {
            return (Boolean) method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Presses the default button of each dialog with one of these titles that opens, every 100 ms;
     * returns the titles of those pressed.
     */
    private static List<String> pressDialogs(Shell main, String... titles) {
        List<String> pressed = new ArrayList<>();
        Display display = main.getDisplay();
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                if (main.isDisposed()) {
                    return;
                }
                display.timerExec(100, this);
                for (Shell s : display.getShells()) {
                    if (List.of(titles).contains(s.getText()) && s.isVisible() && s.getDefaultButton() != null) {
                        pressed.add(s.getText());
                        s.getDefaultButton().notifyListeners(SWT.Selection, null);
                    }
                }
            }
        });
        return pressed;
    }

    /** Runs the UI's events until the condition holds, for at most 30 s. */
    private static void waitFor(Display display, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }
}
