package app.utils.docsview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TypedListener;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionTab;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;
import eldanex.mongodb.app.AppController;
import t3.utils.jsoneditor.JsonEditorDialog;
import t3.utils.store.ViewType;
import t3.utils.timing.TimingDisplay;

/**
 * The collection tab opened from the navigator runs its query in the documents view (a table
 * column per field, the run's time in full), which the Document menu's actions find; a document
 * inserted through the JSON editor dialog (a duplicate _id reported, the dialog kept) and a field
 * renamed in the tree reach the server; a field renamed onto another's name, or removed, shows so
 * in the view; Edit > Copy Value gives an array with a document in it as JSON; Edit > Paste Document(s) pastes into the collection, and the Edit items' texts follow the view;
 * Edit Document... and Delete Document(s) write the selected document.
 */
class CollectionTabDocumentsTest {

    @Test
    void opensRunsAndEditsTheCollection() throws ReflectiveOperationException {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            MongoCollection<Document> pets = client.getDatabase("zoo").getCollection("pets");
            pets.insertOne(new Document("_id", 1).append("kind", "cat").append("name", "Tom"));
            pets.insertOne(new Document("_id", 2).append("kind", "dog").append("name", "Rex"));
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
            assertNotNull(tab);
            LiveCollectionView view = window.findActiveView(window.getDocumentTabs());
            assertSame(tab.getResultsView(), view);

            tab.setQueryText("{kind: 'dog'}");
            tab.execute();
            waitFor(display, () -> ids(view).equals(List.of(2)));
            // The time of the run shows in full, inside the view.
            Control timing = Arrays.stream(view.toolBarArea.getChildren()).filter(c -> c instanceof TimingDisplay)
                    .findFirst().orElseThrow();
            Label time = (Label) ((Composite) timing).getChildren()[0];
            assertEquals(time.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, time.getSize().x, time.getText());
            assertTrue(timing.getBounds().x + timing.getSize().x <= view.toolBarArea.getSize().x);
            view.setViewType(ViewType.TABLE_VIEW);
            // A bullet marks the id column.
            List<String> columns = Arrays.stream(view.viewStack.getTable().getColumns())
                    .map(c -> c.getText().replace("\u2022 ", "")).collect(Collectors.toList());
            assertEquals(List.of("_id", "kind", "name"), columns);

            // Run with a bad filter shows its error (the dialog is closed as it opens) and runs nothing.
            List<String> errors = new ArrayList<>();
            display.asyncExec(() -> Arrays.stream(display.getShells()).filter(s -> "Invalid query".equals(s.getText()))
                    .forEach(s -> {
                        errors.add(s.getText());
                        s.close();
                    }));
            tab.setQueryText("{kind: 'dog'");
            Arrays.stream(tab.getChildren()).filter(c -> c instanceof ToolBar).flatMap(c -> Arrays.stream(((ToolBar) c).getItems()))
                    .filter(i -> "The query is not valid JSON".equals(i.getToolTipText())).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
            assertEquals(List.of("Invalid query"), errors);
            // Its "Run and show the last page" runs nothing either.
            display.asyncExec(() -> Arrays.stream(display.getShells()).filter(s -> "Invalid query".equals(s.getText()))
                    .forEach(Shell::close));
            runLastPageItem(tab).notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
            assertFalse(view.isOperationRunning());

            // Insert Document: the JSON editor dialog opens (not modal); its OK inserts the text.
            view.insertDocument();
            JsonEditorDialog editor = (JsonEditorDialog) Arrays.stream(display.getShells())
                    .filter(s -> s.getData() instanceof JsonEditorDialog).findFirst().orElseThrow().getData();
            editor.settings.setText("{_id: 3, kind: 'dog', name: 'Fido', tags: ['old', {deaf: true}, [1, 2]]}");
            assertTrue(press(editor.getShell(), "OK"));
            assertEquals("Fido", pets.find(new Document("_id", 3)).first().getString("name"));
            waitFor(display, () -> ids(view).equals(List.of(2, 3)));
            // Edit > Copy Value on its array, which holds a document and an array, gives it as the driver reads it
            Menu edit = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals("&Edit")).findFirst().orElseThrow().getMenu();
            view.setViewType(ViewType.TREE_VIEW);
            view.viewStack.getTreeViewer().getViewer().setSelection(new StructuredSelection(view.viewStack.getDocuments().get(1).getChild("tags")));
            edit.notifyListeners(SWT.Show, new org.eclipse.swt.widgets.Event());
            Arrays.stream(edit.getItems()).filter(i -> i.getText().startsWith("Copy Val&ue")).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
            assertEquals(pets.find(new Document("_id", 3)).first().get("tags"),
                    Document.parse("{v: " + new Clipboard(display).getContents(TextTransfer.getInstance()) + "}").get("v"));
            // That _id again: the error names the duplicate key; the dialog stays open with the text.
            view.insertDocument();
            JsonEditorDialog again = (JsonEditorDialog) Arrays.stream(display.getShells())
                    .filter(s -> s.getData() instanceof JsonEditorDialog).findFirst().orElseThrow().getData();
            again.settings.setText("{_id: 3, kind: 'cat'}");
            List<String> shownErrors = new ArrayList<>();
            display.asyncExec(() -> Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof MessageDialog)
                    .forEach(s -> {
                        shownErrors.add(labels(s, new StringBuilder()).toString());
                        s.close();
                    }));
            assertTrue(press(again.getShell(), "OK"));
            assertTrue(shownErrors.size() == 1 && shownErrors.get(0).contains("duplicate key"), shownErrors.toString());
            assertNotNull(again.getShell());
            assertEquals("{_id: 3, kind: 'cat'}", again.getResult());
            assertTrue(press(again.getShell(), "Cancel"));

            // The tree's key editor renames the field in the stored document.
            DocumentField name = (DocumentField) view.viewStack.getDocuments().get(0).getChildren().get(2);
            view.renameField(name, "title");
            waitFor(display, () -> pets.find(new Document("_id", 2)).first().containsKey("title"));
            assertEquals("Rex", pets.find(new Document("_id", 2)).first().getString("title"));

            // Edit Value writes an array or a subdocument as typed; the view shows the stored value.
            tab.setQueryText("{_id: 2}");
            tab.execute();
            waitFor(display, () -> shown(view, "title") != null);
            view.setViewType(ViewType.TREE_VIEW);
            editValue(display, view, "kind", "[\"red\", \"sweet\", 1]");
            waitFor(display, () -> shown(view, "kind") instanceof ArrayField);
            assertEquals(List.of("red", "sweet", 1), pets.find(new Document("_id", 2)).first().get("kind"));
            editValue(display, view, "kind", "5");
            waitFor(display, () -> Integer.valueOf(5).equals(shown(view, "kind").getValue()));
            editValue(display, view, "title", "{w: 9, h: 8}");
            waitFor(display, () -> shown(view, "title") instanceof ObjectField);
            assertEquals(new Document("w", 9).append("h", 8), pets.find(new Document("_id", 2)).first().get("title"));

            // Rename Field onto a name the document has: the view shows the one field left.
            view.viewStack.getTreeViewer().getViewer().setSelection(new StructuredSelection(shown(view, "kind")), true);
            answer(display, "Rename Field", "title");
            view.renameSelectedField();
            waitFor(display, () -> names(view).equals(List.of("_id", "title")));
            assertEquals(new Document("_id", 2).append("title", 5), pets.find(new Document("_id", 2)).first());

            // Remove Field from a table cell: the view shows the document without the field.
            tab.setQueryText("{_id: 3}");
            tab.execute();
            waitFor(display, () -> ids(view).equals(List.of(3)));
            view.setViewType(ViewType.TABLE_VIEW);
            view.viewStack.selectCell(0, "tags");
            answer(display, "Remove Field", null);
            view.removeSelectedField();
            waitFor(display, () -> names(view).equals(List.of("_id", "kind", "name")));
            assertFalse(pets.find(new Document("_id", 3)).first().containsKey("tags"));

            // Each Edit menu opening gives the items the texts of the view it finds (their keys after a tab); in the Tree view
            // Paste Document(s) inserts the clipboard's documents (GTK selects it after the menu hides).
            tab.setQueryText("{}");
            tab.execute();
            waitFor(display, () -> ids(view).equals(List.of(1, 2, 3)));
            view.setViewType(ViewType.JSON_VIEW);
            edit.notifyListeners(SWT.Show, new org.eclipse.swt.widgets.Event());
            assertEquals("&Copy\tCtrl+C", edit.getItem(0).getText());
            view.setViewType(ViewType.TREE_VIEW);
            view.viewStack.getTreeViewer().getViewer().setSelection(new StructuredSelection(view.viewStack.getDocuments()));
            edit.notifyListeners(SWT.Show, new org.eclipse.swt.widgets.Event());
            assertEquals("Copy Selected &Documents\tCtrl+Shift+C", edit.getItem(4).getText());
            view.viewStack.getTreeViewer().getViewer().setSelection(StructuredSelection.EMPTY);
            app.utils.ClipboardUtils.copyText("{\"name\": \"Pip\"}");
            edit.notifyListeners(SWT.Show, new org.eclipse.swt.widgets.Event());
            assertEquals(List.of("&Copy Value As Text\tCtrl+C", "Copy &Document\tCtrl+Shift+C"), List.of(edit.getItem(0).getText(), edit.getItem(4).getText()));
            edit.notifyListeners(SWT.Hide, new org.eclipse.swt.widgets.Event());
            assertTrue(edit.getItem(5).getEnabled());
            edit.getItem(5).notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
            assertEquals(1, pets.countDocuments(new Document("name", "Pip")));

            // Edit Document... stores the edited text in the selected document and Delete Document(s)
            // deletes it, both through the controller (which records them in the history when it is
            // on); the view shows each.
            waitFor(display, () -> !view.isOperationRunning());
            tab.setQueryText("{_id: 3}");
            tab.execute();
            waitFor(display, () -> view.viewStack.getDocuments().size() == 1 && !view.isOperationRunning());
            view.viewStack.getTreeViewer().getViewer().setSelection(new StructuredSelection(view.viewStack.getDocuments()));
            view.editDocument();
            JsonEditorDialog edited = (JsonEditorDialog) Arrays.stream(display.getShells())
                    .filter(s -> s.getData() instanceof JsonEditorDialog).findFirst().orElseThrow().getData();
            edited.settings.setText("{_id: 3, kind: 'cat', sub: {a: 1}}");
            assertTrue(press(edited.getShell(), "OK"));
            waitFor(display, () -> names(view).equals(List.of("_id", "kind", "sub")) && !view.isOperationRunning());
            assertEquals(Document.parse("{_id: 3, kind: 'cat', sub: {a: 1}}"), pets.find(new Document("_id", 3)).first());
            view.viewStack.getTreeViewer().getViewer().setSelection(new StructuredSelection(view.viewStack.getDocuments()));
            answer(display, "Delete Documents", null);
            view.openDeleteDialog(true);
            waitFor(display, () -> view.viewStack.getDocuments().isEmpty());
            assertEquals(0, pets.countDocuments(new Document("_id", 3)));
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    /** The run menu's "Run and show the last page" item, which the Run item's arrow opens. */
    private static MenuItem runLastPageItem(CollectionTab tab) throws ReflectiveOperationException {
        ToolItem run = Arrays.stream(tab.getChildren()).filter(c -> c instanceof ToolBar)
                .flatMap(c -> Arrays.stream(((ToolBar) c).getItems()))
                .filter(i -> "The query is not valid JSON".equals(i.getToolTipText())).findFirst().orElseThrow();
        Object listener = ((TypedListener) run.getListeners(SWT.Selection)[0]).getEventListener();
        Field menu = listener.getClass().getDeclaredField("menu");
        menu.setAccessible(true);
        return Arrays.stream(((Menu) menu.get(listener)).getItems())
                .filter(i -> "Run and show the last page".equals(i.getText())).findFirst().orElseThrow();
    }

    /** The field of the first document shown, or null. */
    private static DocumentField shown(LiveCollectionView view, String name) {
        return view.viewStack.getDocuments().isEmpty() ? null : view.viewStack.getDocuments().get(0).getChild(name);
    }

    /** Selects the field of the first document shown and gives it the value through Edit Value. */
    private static void editValue(Display display, LiveCollectionView view, String name, String value) {
        view.viewStack.getTreeViewer().getViewer().setSelection(new StructuredSelection(shown(view, name)), true);
        answer(display, "Edit Value", value);
        view.editSelectedValue();
    }

    /** Answers the dialog of the title as it opens: the value typed (when not null), then OK. */
    private static void answer(Display display, String title, String value) {
        display.asyncExec(() -> Arrays.stream(display.getShells()).filter(s -> title.equals(s.getText()))
                .forEach(s -> {
                    if (value != null) {
                        text(s).setText(value);
                    }
                    press(s, "OK");
                }));
    }

    /** The names of the fields of the first document shown, in order. */
    private static List<String> names(LiveCollectionView view) {
        return view.viewStack.getDocuments().get(0).getChildren().stream().map(DocumentField::getName)
                .collect(Collectors.toList());
    }

    private static List<Integer> ids(LiveCollectionView view) {
        return view.viewStack.getDocuments().stream().map(d -> ((Number) d.getId()).intValue())
                .collect(Collectors.toList());
    }

    /** The texts of the labels under the control. */
    private static StringBuilder labels(Control control, StringBuilder into) {
        if (control instanceof Label) {
            into.append(((Label) control).getText());
        } else if (control instanceof Composite) {
            Arrays.stream(((Composite) control).getChildren()).forEach(c -> labels(c, into));
        }
        return into;
    }

    private static Text text(Composite parent) {
        for (Control control : parent.getChildren()) {
            Text text = control instanceof Text ? (Text) control : control instanceof Composite ? text((Composite) control) : null;
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private static boolean press(Composite parent, String text) {
        for (Control control : parent.getChildren()) {
            if (control instanceof Button && text.equals(((Button) control).getText())) {
                control.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
                return true;
            }
            if (control instanceof Composite && press((Composite) control, text)) {
                return true;
            }
        }
        return false;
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
