package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTabRunTest.answer;
import static app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTabRunTest.child;
import static app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTabRunTest.toolItem;
import static app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTabRunTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import app.eldanex.gui.AppWindow;
import app.task.DataMaskingTask;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import eldanex.mongodb.app.AppController;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.export.InsertionMode;

/**
 * A unit made without rules (as the navigator makes it): two rules are added in the tab's field
 * masking editor and its output format and mode are set, the task runs, and the target holds the
 * two documents masked as the rules and options say.
 */
class DataMaskingEditorRunTest {

    @TempDir
    Path home;

    @Test
    void rulesAddedInTheEditorMaskTheTarget() throws Exception {
        System.setProperty("user.home", home.toString());
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Shell shell = new Shell(Display.getDefault());
        try {
            MongoDatabase shop = client.getDatabase("shop");
            shop.getCollection("people").insertMany(List.of(new Document("_id", 1).append("name", "Ann").append("salary", 1000),
                    new Document("_id", 2).append("name", "Bob").append("salary", 2000)));
            shop.getCollection("masked").insertOne(new Document("_id", 3));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            AppController controller = new AppController(window);
            window.createContents();
            Connection3 info = new Connection3();
            info.setHostAndPort("127.0.0.1", String.valueOf(server.getLocalAddress().getPort()));
            ConnectionManager2.getInstance().addConnection(info);
            controller.getNodes().add(new ServerNode(new Connection2(info, client)));
            window.showItems(controller.getNodes());
            Map job = Document.parse("{id: '0b7e1a2c-1111-4222-8333-444455556677', sourceConnectionId: '" + info.getId()
                    + "', targetConnectionId: '" + info.getId() + "', units: [{source: {database: 'shop', collection: 'people'},"
                    + " target: {database: 'shop', collection: 'masked'}, rules: []}]}");
            DataMaskingTask task = new DataMaskingTask("Mask people", DataMaskingJob.fromMap(job));
            EditorContainer tabs = window.getDocumentTabs();
            ContentTabItem item = tabs.addTab(tabs.getActiveFolder());
            DataMaskingTab tab = DataMaskingTab.create(item.getFolder(), item, task.getJob().getMaskingConfig(), task);
            item.setControl(tab);

            Tree tree = child(tab, Tree.class);
            tree.setSelection(tree.getItem(0));
            Display display = shell.getDisplay();
            display.asyncExec(() -> editRules(display));
            toolItem(tab, "Edit rules").notifyListeners(SWT.Selection, null);
            assertEquals(2, task.getJob().getUnits().get(0).getRules().size());
            assertTrue(resizableWithRadios);

            display.asyncExec(() -> answer(display, "Run Task", new String[1]));
            toolItem(tab, "Run").notifyListeners(SWT.Selection, null);
            MongoCollection<Document> masked = shop.getCollection("masked");
            waitFor(display, () -> masked.countDocuments(new Document("_id", new Document("$lte", 2))) == 2);
            assertEquals(new Document("_id", 1).append("name", "XXX").append("salary", "900"), masked.find(new Document("_id", 1)).first());
            assertEquals(new Document("_id", 2).append("name", "XXX").append("salary", "1800"), masked.find(new Document("_id", 2)).first());
            assertEquals(2, masked.countDocuments());
        } finally {
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    /**
     * In the open editor: name replaced by "XXX", salary less 10 %, masked values written as text,
     * the target cleared before writing, then OK.
     */
    private static boolean resizableWithRadios;

    private static void editRules(Display display) {
        for (Shell s : display.getShells()) {
            MaskingEditorPanel panel = child(s, MaskingEditorPanel.class);
            if (panel != null) {
                addRule(panel, "name", SubstitutionType.SUBSTITUTE_ENTIRE_STRING_VALUE);
                Text value = child(panel, Text.class, t -> t.isVisible() && "****".equals(t.getText()));
                value.setText("XXX");
                addRule(panel, "salary", SubstitutionType.SUBTRACT_PERCENTAGE_FROM_NUMBER);
                Combo output = child(panel, Combo.class, c -> c.indexOf(MaskFormat.TEXT.getDescription()) >= 0);
                choose(output, MaskFormat.TEXT.ordinal());
                Button mode = child(panel, Button.class, b -> "Mode".equals(b.getText()));
                mode.setSelection(true);
                mode.notifyListeners(SWT.Selection, null);
                choose(output, InsertionMode.CLEAR_EXISTING_COLLECTION.ordinal());
                // the dialog can be resized and shows the Masked output radios whole
                resizableWithRadios = (s.getStyle() & SWT.RESIZE) != 0
                        && mode.toDisplay(0, mode.getSize().y).y <= panel.getParent().toDisplay(0, panel.getParent().getSize().y).y;
                s.getDefaultButton().notifyListeners(SWT.Selection, null);
                return;
            }
        }
        display.asyncExec(() -> editRules(display));
    }

    private static void choose(Combo combo, int index) {
        combo.select(index);
        combo.notifyListeners(SWT.Selection, null);
    }

    private static void addRule(MaskingEditorPanel panel, String field, SubstitutionType method) {
        child(panel, Text.class, t -> "path, e.g. address.city".equals(t.getMessage())).setText(field);
        child(panel, Button.class, b -> "Add rule".equals(b.getText())).notifyListeners(SWT.Selection, null);
        Combo methods = child(panel, Combo.class, c -> c.getItemCount() == SubstitutionType.values().length);
        methods.select(method.ordinal());
        methods.notifyListeners(SWT.Selection, null);
    }
}
