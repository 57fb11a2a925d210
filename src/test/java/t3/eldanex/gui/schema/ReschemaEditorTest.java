package t3.eldanex.gui.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Sorts;

import app.eldanex.gui.AppWindow;
import app.task.ReschemaTask;
import app.task.TaskManager;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.document.FieldType;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.mongodb.app.AppController;
import standins.CommandBackend;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.eldanex.gui.fieldtree.FieldNode;
import t3.eldanex.gui.fieldtree.SchemaNode;
import t3.eldanex.gui.fieldtree.SchemaRoot;

/**
 * A Reschema unit set up in its editor, in the Reschema tab: the source is scanned, a target collection is added
 * ("Add target collection"), a field is renamed and another retyped in the target tree, and one
 * embedded in the field before it; the task run with the unit as the tab holds it writes the
 * documents as the tree says, arrays of subdocuments with their elements' fields, and the task
 * saved and read back writes the same.
 */
class ReschemaEditorTest {

    @TempDir
    Path home;

    @Test
    void renamesAndRetypesFieldsIntoATarget() throws Exception {
        System.setProperty("user.home", home.toString());
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            MongoDatabase crm = client.getDatabase("crm");
            crm.getCollection("people").insertOne(new Document("_id", 1).append("name", "Ann").append("city", "Paris").append("age", "41")
                    .append("phones", List.of(new Document("kind", "home").append("no", "1"), new Document("kind", "work").append("no", "2"))));
            crm.getCollection("people").insertOne(new Document("_id", 2).append("name", "Bob").append("city", "Rome").append("age", "x")
                    .append("phones", List.of(new Document("kind", "home").append("no", "3"))));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            Connection2 connection = new Connection2(new Connection3(), client);
            window.showItems(new ArrayList<>(List.of(new ServerNode(connection))));

            // the Reschema tab of a new task with a unit for crm.people, as the toolbar's Reschema opens it
            ReschemaTask task = new ReschemaTask("contacts", Map.of("id", UUID.randomUUID(), "units",
                    List.of(new SchemaUnit(new SourceRef(connection.getId(), "crm", "people")).toMap())));
            EditorContainer tabs = window.getDocumentTabs();
            ContentTabItem item = tabs.addTab(tabs.getActiveFolder());
            ReschemaView view = ReschemaView.create(item.getFolder(), item, task);
            item.setControl(view);
            SchemaUnit unit = view.units().get(0);
            ReschemaEditor editor = view.editorOf(unit);
            waitFor(display, () -> unit.getSourceDocument() != null);
            assertEquals(5, unit.getSourceDocument().getFieldCount());

            // "Add target collection", answered with crm.contacts
            display.timerExec(200, () -> answer(display, "crm.contacts"));
            new AddTargetListener(editor).widgetSelected(null);
            CollectionInfo contacts = new CollectionInfo(connection.getId(), "crm", "contacts");
            SchemaRoot root = unit.getTargets().get(contacts);
            // renamed and retyped in the target tree's cells
            new TargetFieldNameEditingSupport(editor, editor.targetViewer).setValue(root.findByPath("city"), "town");
            FieldNode age = (FieldNode) root.findByPath("age");
            new TypeChangeEditingSupport(editor, editor.targetViewer).setValue(age, List.of(TypeChangeEditingSupport.TYPES).indexOf(FieldType.NUMBER_INT));
            // the renamed town embedded in name: what the tool bar's Embed runs once the licence check
            // (kept in force here) lets it
            Method embed = ReschemaEditor.class.getDeclaredMethod("embedFieldInto", SchemaNode.class, int.class);
            embed.setAccessible(true);
            embed.invoke(editor, root.findByPath("town"), -1);
            assertEquals(List.of(contacts), unit.getTargetCollections());

            // the tab hands the edited unit to the task, which runs it
            task.execute(false);

            List<Document> written = crm.getCollection("contacts").find().sort(Sorts.ascending("_id")).into(new ArrayList<>());
            // the array of subdocuments, left as it is, keeps each element's fields
            assertEquals(List.of(new Document("_id", 1).append("name", new Document("town", "Paris")).append("age", 41)
                    .append("phones", List.of(new Document("kind", "home").append("no", "1"), new Document("kind", "work").append("no", "2"))),
                    new Document("_id", 2).append("name", new Document("town", "Rome")).append("age", null)
                    .append("phones", List.of(new Document("kind", "home").append("no", "3")))), written);

            // the tab's Save, then the task read back at the next start and run
            assertTrue(TaskManager.getInstance().save(task));
            Field instance = TaskManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            crm.getCollection("contacts").drop();
            TaskManager.getInstance().findTask(task.getId(), null).execute(false);
            assertEquals(written, crm.getCollection("contacts").find().sort(Sorts.ascending("_id")).into(new ArrayList<>()));
        } finally {
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static void waitFor(Display display, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /** Types the text into the open input dialog and presses OK. */
    private static void answer(Display display, String text) {
        for (Shell dialog : display.getShells()) {
            if ("Add target collection".equals(dialog.getText())) {
                List<Control> controls = new ArrayList<>();
                collect(dialog, controls);
                controls.stream().filter(c -> c instanceof Text).findFirst().ifPresent(c -> ((Text) c).setText(text));
                controls.stream().filter(c -> c instanceof Button && "OK".equals(((Button) c).getText())).findFirst()
                    .ifPresent(c -> c.notifyListeners(SWT.Selection, null));
                return;
            }
        }
        display.timerExec(200, () -> answer(display, text));
    }

    private static void collect(Composite parent, List<Control> controls) {
        for (Control child : parent.getChildren()) {
            controls.add(child);
            if (child instanceof Composite) {
                collect((Composite) child, controls);
            }
        }
    }
}
