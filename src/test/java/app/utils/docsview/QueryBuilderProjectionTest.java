package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.eldanex.gui.IndexHintTab;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import app.utils.gui.DurationCombo;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;
import eldanex.mongodb.app.AppController;
import t3.eldanex.mongodb.querybuilder.gui.FilterList;
import t3.eldanex.mongodb.querybuilder.gui.ProjectionFieldEditor;
import t3.eldanex.mongodb.querybuilder.gui.TypeInputEditor;
import t3.utils.store.AppSettings;

/**
 * The collection tab's query builder: two fields picked into the filter list (a value, and a type
 * chosen in the type input) make the query's filter, two fields picked into the projection list (one
 * switched to exclude) make its projection, and the run returns only the matching document's included field.
 * Unticking "Show fields in projection" hides the projection's fields from the field list; a double-click
 * clears a condition's value. Shown at the window's size, every part of the builder has room, every
 * field of the query can be scrolled to, and the documents below them have room, with the AI helper too.
 * A field name typed into a projection row goes into it.
 */
class QueryBuilderProjectionTest {

    @Test
    void fieldsPickedIntoTheProjectionShapeTheRun() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            MongoCollection<Document> pets = client.getDatabase("zoo").getCollection("pets");
            pets.insertOne(new Document("_id", 1).append("kind", "cat").append("name", "Tom"));
            pets.insertOne(new Document("_id", 2).append("kind", "dog").append("name", "Rex"));
            AppSettings.getInstance().setShowIncluded(true);
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            CollectionTreeNode node = serverNode.findDatabaseNode("zoo").findCollection("pets");
            window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(node));
            window.openCollection("test");
            CollectionTab tab = window.lookup(window.getDocumentTabs(), CollectionTab.class);
            LiveCollectionView view = window.findActiveView(window.getDocumentTabs());

            List<org.eclipse.swt.widgets.List> lists = find(tab, org.eclipse.swt.widgets.List.class);
            waitFor(display, () -> lists.stream().anyMatch(l -> l.indexOf("name") >= 0));
            org.eclipse.swt.widgets.List fields = lists.stream().filter(l -> l.indexOf("name") >= 0).findFirst().get();
            Button add = find(tab, Button.class).stream().filter(b -> "Add to projection".equals(b.getText()))
                    .findFirst().get();
            fields.setSelection(fields.indexOf("name"));
            add.notifyListeners(SWT.Selection, new Event());
            fields.setSelection(fields.indexOf("_id"));
            add.notifyListeners(SWT.Selection, new Event());

            List<ProjectionFieldEditor> rows = find(tab, ProjectionFieldEditor.class);
            assertEquals(2, rows.size());
            Combo operator = find(find(rows.get(1), DurationCombo.class).get(0), Combo.class).get(0);
            operator.select(operator.indexOf("exclude"));
            operator.notifyListeners(SWT.Selection, new Event());
            assertEquals("{ \"name\": 1, \"_id\": 0 }", tab.getProjectionText());
            // "Show fields in projection" unticked: the field list hides the projection's fields
            Button shown = find(tab, Button.class).stream().filter(b -> b.getText().startsWith("Show fields"))
                    .findFirst().get();
            shown.notifyListeners(SWT.Selection, new Event());
            assertEquals(List.of("kind"), Arrays.asList(fields.getItems()));
            shown.notifyListeners(SWT.Selection, new Event());
            assertEquals(3, fields.getItemCount());

            // two fields into the filter: kind (sample value changed to dog) and name with $type String
            Button addFilter = find(tab, Button.class).stream().filter(b -> "Add to filter".equals(b.getText()))
                    .findFirst().get();
            fields.setSelection(fields.indexOf("kind"));
            addFilter.notifyListeners(SWT.Selection, new Event());
            fields.setSelection(fields.indexOf("name"));
            addFilter.notifyListeners(SWT.Selection, new Event());
            List<FilterList.Row> conditions = find(tab, FilterList.Row.class);
            assertEquals("\"cat\"", conditions.get(0).getValueText().getText());
            conditions.get(0).getValueText().notifyListeners(SWT.MouseDoubleClick, new Event());
            assertEquals("", conditions.get(0).getValueText().getText());
            conditions.get(0).getValueText().setText("dog");
            conditions.get(1).setOperator("$type");
            assertTrue(conditions.get(1).getInput() instanceof TypeInputEditor);
            assertEquals("{\"kind\": \"dog\", \"name\": {\"$type\": 2}}", tab.getQueryText());

            // shown from the tool bar's "Fields" at the window's size, every part of the builder has
            // room in it: the field list, a condition's value field, a projection row, the index hint
            ToolItem builderItem = find(tab, ToolBar.class).stream().flatMap(b -> Arrays.stream(b.getItems()))
                    .filter(i -> "Fields".equals(i.getText())).findFirst().get();
            builderItem.setSelection(true);
            builderItem.notifyListeners(SWT.Selection, new Event());
            shell.layout(true, true);
            Composite builder = fields.getParent();
            for (Control part : List.of(fields, conditions.get(0).getValueText(), rows.get(0),
                    find(find(tab, IndexHintTab.class).get(0), org.eclipse.swt.widgets.List.class).get(0))) {
                Rectangle area = display.map(part.getParent(), builder, part.getBounds());
                assertTrue(builder.getParent().getVisible() && area.width > 50 && area.height > 20 && area.x >= 0
                        && area.x + area.width <= builder.getClientArea().width, part + " " + area);
            }
            // and the documents below it keep room for rows
            assertTrue(view.viewStack.getSize().y > 60, "documents " + view.viewStack.getSize());
            // every field of the query is in its pane, which scrolls when it is lower than they are
            Composite query = find(tab, Label.class).stream().filter(l -> "Limit".equals(l.getText())).findFirst()
                    .get().getParent();
            for (Control part : query.getChildren()) {
                assertTrue(query.getParent() instanceof ScrolledComposite
                        && part.getBounds().y + part.getBounds().height <= query.getSize().y, part + " " + part.getBounds());
            }
            // with the AI helper shown below them too
            find(tab, ToolBar.class).stream().flatMap(b -> Arrays.stream(b.getItems()))
                    .filter(i -> "AI Helper".equals(i.getText())).findFirst().get()
                    .notifyListeners(SWT.Selection, new Event());
            shell.layout(true, true);
            assertTrue(view.viewStack.getSize().y > 60, "documents " + view.viewStack.getSize());
            tab.execute();
            waitFor(display, () -> view.viewStack.getDocuments().size() == 1
                    && names(view.viewStack.getDocuments().get(0)).equals(List.of("name")));
            assertEquals("Rex", ((DocumentField) view.viewStack.getDocuments().get(0).getChildren().get(0))
                    .getValue());
            // a name typed with real keys into a projection row goes into it, and the projection follows
            builderItem.setSelection(true);
            builderItem.notifyListeners(SWT.Selection, new Event());
            shell.open();
            shell.forceActive();
            waitFor(display, () -> display.getActiveShell() == shell);
            Combo name = find(rows.get(0), Combo.class).get(0);
            name.setFocus();
            name.setSelection(new Point(0, name.getText().length()));
            Robot robot = new Robot();
            for (char c : "kind".toCharArray()) {
                robot.keyPress(KeyEvent.getExtendedKeyCodeForChar(c));
                robot.keyRelease(KeyEvent.getExtendedKeyCodeForChar(c));
            }
            waitFor(display, () -> "kind".equals(name.getText()));
            assertEquals("{ \"kind\": 1, \"_id\": 0 }", tab.getProjectionText());
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static List<String> names(DocumentField document) {
        return document.getChildren().stream().map(c -> ((DocumentField) c).getName()).collect(Collectors.toList());
    }

    private static <T> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control control : parent.getChildren()) {
            if (type.isInstance(control)) {
                found.add(type.cast(control));
            }
            if (control instanceof Composite) {
                found.addAll(find((Composite) control, type));
            }
        }
        return found;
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
