package t3.eldanex.gui.intellishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import eldanex.mongodb.app.AppController;
import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.ServerNode;
import app.utils.results.ShellOutputParser;
import t3.utils.codec.command.ShellOutput;
import t3.utils.codegen.CodeGenerator;
import t3.utils.codegen.GeneratorRegistry;
import t3.utils.export.node.ExportNode;
import t3.utils.export.node.ExportRequestFactory;
import t3.utils.export.wizard.model.ExportWizardModel;
import t3.utils.export.wizard.model.config.ExportConfiguration;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pylo.export.ResultCursor;
import t3.utils.shell.parse.ShellParser;
import t3.utils.state.StateManager;

/**
 * A script run in the IntelliShell tab that the program opens on a database: its find is shown as
 * documents a page at a time (the next and the last page read from the cursor), a cursor's forEach
 * runs, the end of the output raises no error, an insertMany's output shows once in the raw
 * output, its error as text only (the error line red), a failed aggregation's server error shows
 * in the console, and the Query Code of a find keeps its skip and limit in every language. A find's and
 * an aggregation's (one ending with $out too) Export Documents (context menu, tool bar) export the whole result, again and again,
 * and leave the view its cursor. Ctrl+A in the script editor selects all its text. The shell starts once on opening
 * and on a restart (Running window > Discard Execution); of seven scripts only the active one's tool bar shows, before and
 * after a restart.
 */
class IntelliShellTabTest {

    @Test
    void findResultIsShownAsDocuments() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            client.getDatabase("shop").getCollection("people").insertOne(new Document("name", "Bob"));
            for (int i = 0; i < 60; i++) {
                client.getDatabase("shop").getCollection("people").insertOne(new Document("name", "Alan"));
            }
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(serverNode.findDatabaseNode("shop")));
            window.openIntelliShell("test");
            IntelliShellTab tab = find(shell, IntelliShellTab.class);
            pump(display, () -> tab.getController().isRunning());
            assertEquals(1, startNotices(display, tab), tab.session.getText());

            tab.executeCommand(ShellParser.parse(String.join("\n",
                    "db.people.find().forEach(function (p) { print('name: ' + p.name); })",
                    "db.people.find({name: \"Alan\"})"), tab.getController().isMultiScriptMode()), true);
            pump(display, () -> !tab.getDocumentViews().isEmpty());

            // the find's documents: the results panel and its tool bar view
            app.utils.docsview.BaseDocsView view = tab.getDocumentViews().get(0);
            assertTrue(view instanceof ResultsToolbarView, view.getClass().getName());
            List<String> shown = texts(view, new ArrayList<>());
            assertTrue(shown.stream().anyMatch(t -> t.contains("Alan")), shown::toString);
            assertFalse(shown.stream().anyMatch(t -> t.contains("Bob")), shown::toString);
            assertTrue(tab.session.getText().contains("name: Bob"), tab.session.getText());
            // a page of the 60 documents; the last page item reads the rest of the cursor
            assertEquals(50, view.getJson().split("Alan", -1).length - 1);
            // Export Documents (context menu): the find and the documents read with the rest export all 60, twice
            Menu menu = find(view, Table.class).getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            MenuItem exportItem = Arrays.stream(menu.getItems()).filter(i -> "Export Documents".equals(i.getText())).findFirst().orElseThrow();
            ExportConfiguration find = exportConfig(display, () -> exportItem.notifyListeners(SWT.Selection, new Event()));
            assertEquals(List.of(60, 60, 60, 60), List.of(count(find.querySource), count(find.cursorSource), count(find.querySource), count(find.cursorSource)));
            // a page step of the slider reads the next page from the cursor
            Slider slider = find(view, Slider.class);
            slider.setSelection(slider.getSelection() + slider.getPageIncrement());
            slider.notifyListeners(SWT.Selection, new Event());
            assertEquals(10, view.getJson().split("Alan", -1).length - 1);
            toolItem(view, "Show last page of results").notifyListeners(SWT.Selection, new Event());
            assertEquals(10, view.getJson().split("Alan", -1).length - 1);
            // the batcher's idle check comes after the end of the output: nothing may be thrown then
            tab.appendOutput(null);
            assertEquals(1, tab.getDocumentViews().size());

            // an insertMany's output shows once in the raw output
            pump(display, () -> tab.getController().isIdle());
            tab.executeCommand(ShellParser.parse("db.people.insertMany([{name: 'Cy'}, {name: 'Di'}])",
                    tab.getController().isMultiScriptMode()), true);
            Supplier<String> raw = () -> texts(tab, new ArrayList<>()).stream()
                    .filter(t -> t.contains("insertedIds") && !t.equals(tab.session.getText())).findFirst().orElse("");
            pump(display, () -> !raw.get().isEmpty());
            assertEquals(1, raw.get().split("insertedIds", -1).length - 1, raw.get());

            // a duplicate _id's error shows as text, not as documents
            pump(display, () -> tab.getController().isIdle());
            tab.executeCommand(ShellParser.parse("db.people.insertMany([{_id: 7}, {_id: 7}])",
                    tab.getController().isMultiScriptMode()), true);
            pump(display, () -> texts(tab, new ArrayList<>()).stream()
                    .anyMatch(t -> t.contains("duplicate key") && !t.equals(tab.session.getText())));
            assertTrue(tab.getDocumentViews().isEmpty());
            // its "Error: ..." line is red in the raw output, as a failed command's
            StyledText rawOutput = (StyledText) find(tab.session.getParent().getParent(), CTabFolder.class).getItem(0).getControl();
            assertEquals(display.getSystemColor(SWT.COLOR_RED),
                    rawOutput.getStyleRangeAtOffset(rawOutput.getText().lastIndexOf("Error:")).foreground);

            // a failed aggregation's server error shows in the console, as a failed command's does
            pump(display, () -> tab.getController().isIdle());
            tab.executeCommand(ShellParser.parse("db.people.aggregate([{$nosuchstage: {}}])",
                    tab.getController().isMultiScriptMode()), true);
            pump(display, () -> tab.session.getText().contains("Unrecognized pipeline stage name"));

            // an aggregation's Export Documents (tool bar): its pipeline and the documents read with the rest export
            // all 60, twice, and leave the view its cursor (the last page reads the rest)
            pump(display, () -> tab.getController().isIdle());
            tab.executeCommand(ShellParser.parse("db.people.aggregate([{$match: {name: 'Alan'}}])",
                    tab.getController().isMultiScriptMode()), true);
            pump(display, () -> !tab.getDocumentViews().isEmpty() && tab.getDocumentViews().get(0) != view);
            app.utils.docsview.BaseDocsView aggregated = tab.getDocumentViews().get(0);
            ExportConfiguration aggregate = exportConfig(display, () -> toolItem(aggregated, "Export Documents").notifyListeners(SWT.Selection, new Event()));
            assertEquals(List.of(60, 60, 60, 60), List.of(count(aggregate.cursorSource), count(aggregate.querySource), count(aggregate.cursorSource), count(aggregate.querySource)));
            toolItem(aggregated, "Show last page of results").notifyListeners(SWT.Selection, new Event());
            assertEquals(10, aggregated.getJson().split("Alan", -1).length - 1);
            // one that ends with $out (no stage may follow it): its current cursor exports all 60 too
            pump(display, () -> tab.getController().isIdle());
            tab.executeCommand(ShellParser.parse("db.people.aggregate([{$match: {name: 'Alan'}}, {$out: 'alans'}])",
                    tab.getController().isMultiScriptMode()), true);
            pump(display, () -> !tab.getDocumentViews().isEmpty() && tab.getDocumentViews().get(0) != aggregated);
            app.utils.docsview.BaseDocsView out = tab.getDocumentViews().get(0);
            assertEquals(60, count(exportConfig(display, () -> toolItem(out, "Export Documents").notifyListeners(SWT.Selection, new Event())).cursorSource));

            // Query Code of a find with sort, skip and limit: every language keeps the skip and the limit
            pump(display, () -> tab.getController().isIdle());
            tab.executeCommand(ShellParser.parse("db.people.find({name: 'Alan'}).sort({_id: -1}).skip(2).limit(3)",
                    tab.getController().isMultiScriptMode()), true);
            pump(display, () -> !tab.getDocumentViews().isEmpty() && tab.getDocumentViews().get(0) != out);
            ResultsToolbarView limited = (ResultsToolbarView) tab.getDocumentViews().get(0);
            assertEquals(3, limited.getJson().split("Alan", -1).length - 1);
            for (CodeGenerator generator : GeneratorRegistry.getGenerators()) {
                String code = generator.generate(limited.parentView.getQuery()).toLowerCase();
                assertTrue(code.matches("(?s).*skip\\W*2\\b.*") && code.matches("(?s).*limit\\W*3\\b.*"), code);
            }

            // six New scripts: the active script's tool bar alone shows, also after a restart (a long script's Running
            // window > Discard Execution), which starts the shell once
            for (int i = 0; i < 6; i++) {
                Arrays.stream(tab.getEditorTab().getMainToolBar().getItems()).filter(t -> String.valueOf(t.getToolTipText()).startsWith("New script"))
                        .findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
            }
            assertEquals(7, tab.getScriptEditors().size());
            Runnable activeToolBarOnly = () -> tab.getScriptEditors().forEach(
                    e -> assertEquals(e == tab.getEditorTab(), e.getMainToolBar().getParent().getVisible(), e.getName()));
            activeToolBarOnly.run();
            pump(display, () -> tab.getController().isIdle());
            tab.executeCommand(ShellParser.parse("var t = Date.now(); while (Date.now() - t < 20000) {}", tab.getController().isMultiScriptMode()), true);
            pump(display, () -> tab.getController().isQueryRunning());
            display.timerExec(500, () -> window(display, "Discard Operation").getDefaultButton().notifyListeners(SWT.Selection, new Event()));
            find(window(display, "Running"), Button.class).notifyListeners(SWT.Selection, new Event());
            assertEquals(1, startNotices(display, tab), tab.session.getText());
            activeToolBarOnly.run();

            // Ctrl+A in the script editor selects all of its text, as its context menu's Select all does
            tab.getEditorTab().getEditor().setText("db.people.find()\nprint(1)");
            StyledText script = tab.getEditorTab().getEditor().getStyledText();
            Event ctrlA = new Event();
            ctrlA.keyCode = 'a';
            ctrlA.character = 1;
            ctrlA.stateMask = SWT.MOD1;
            script.notifyListeners(SWT.KeyDown, ctrlA);
            assertEquals("db.people.find()\nprint(1)", script.getSelectionText());
            script.setSelection(0);
            Arrays.stream(script.getMenu().getItems()).filter(i -> i.getText().startsWith("Select all")).findFirst().orElseThrow()
                    .notifyListeners(SWT.Selection, new Event());
            assertEquals("db.people.find()\nprint(1)", script.getSelectionText());
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    /**
     * One key press runs its action once: Ctrl+R in the Welcome page, whose Browser WebKit hands the press
     * back to, runs View > Refresh once, and Ctrl+Enter on a selected insertOne inserts one document, with
     * no "Shell is Busy".
     */
    @Test
    void aKeyPressRunsItsActionOnce() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        List<String> run = new ArrayList<>();
        // the menu items run and the windows shown; "Shell is Busy" is closed
        Listener seen = e -> {
            String text = e.widget instanceof MenuItem ? ((MenuItem) e.widget).getText()
                    : e.widget instanceof Shell && e.widget != shell ? ((Shell) e.widget).getText() : "";
            if (!text.isEmpty()) {
                run.add(text);
            }
            if (text.equals("Shell is Busy")) {
                display.asyncExec(((Shell) e.widget)::close);
            }
        };
        display.addFilter(SWT.Selection, seen);
        display.addFilter(SWT.Show, seen);
        try {
            client.getDatabase("fleet").getCollection("vessels").insertOne(new Document("kind", "tug"));
            shell.setSize(1400, 900);
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            shell.open();
            find(shell, Browser.class).setFocus();
            Robot robot = new Robot();
            keys(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_R);
            long settled = System.currentTimeMillis() + 2000;
            pump(display, () -> System.currentTimeMillis() > settled);
            assertEquals(List.of("&Refresh\tCtrl+R"), run);

            ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(serverNode.findDatabaseNode("fleet")));
            window.openIntelliShell("test");
            IntelliShellTab tab = find(shell, IntelliShellTab.class);
            pump(display, () -> tab.getController().isIdle() && tab.session.getText().contains("Multi-script mode"));
            StyledText script = tab.getEditorTab().getEditor().getStyledText();
            script.setText("db.vessels.insertOne({kind: 'raft'})");
            script.setFocus();
            run.clear();
            keys(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_A);
            keys(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_ENTER);
            Supplier<Long> rafts = () -> client.getDatabase("fleet").getCollection("vessels").countDocuments(new Document("kind", "raft"));
            pump(display, () -> rafts.get() > 0 && tab.getController().isIdle());
            long after = System.currentTimeMillis() + 1000;
            pump(display, () -> System.currentTimeMillis() > after);
            assertEquals(1, rafts.get());
            assertFalse(run.contains("Shell is Busy"), run::toString);
        } finally {
            display.removeFilter(SWT.Selection, seen);
            display.removeFilter(SWT.Show, seen);
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    /** A one-character output, such as a count of 5, is split into its results without hanging. */
    @Test
    void oneCharacterOutputIsSplit() {
        List<?> results = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> ShellOutputParser.splitResults(true, new ShellOutput("5", null, "shop"), null, 100));
        assertEquals(1, results.size());
    }

    /** The editor tool bar's Indent Code button indents the selected lines, and Unindent Code takes it back. */
    @Test
    void indentButtonsShiftTheSelectedLines() {
        Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new GridLayout());
        t3.utils.editor.code.CodeEditor editor = new t3.utils.editor.code.CodeEditor(shell, SWT.NONE, t3.utils.editor.CodeFormat.NO_LANGUAGE, 0);
        new EditorToolbar(shell, editor, 0);
        shell.setSize(500, 300);
        shell.open();
        editor.setText("a\nb\n");
        editor.setSelection(0, editor.getText().length());
        ToolBar bar = find(shell, ToolBar.class);
        Arrays.stream(bar.getItems()).filter(i -> i.getToolTipText().startsWith("Indent Code")).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
        assertFalse(editor.getText().startsWith("a"), editor.getText());
        Arrays.stream(bar.getItems()).filter(i -> i.getToolTipText().startsWith("Unindent Code")).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
        assertEquals("a\nb\n", editor.getText());
        shell.dispose();
    }

    /**
     * An IntelliShell tab comes back with its script at each of three starts on one state folder: disabled while its
     * connection is not open, and running its script (F5) once it is.
     */
    @Test
    void tabComesBackWithItsScriptAtEveryStart(@TempDir Path state) throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        client.getDatabase("shop").getCollection("people").insertOne(new Document("name", "Alan"));
        Connection2 connection = new Connection2(new Connection3(), client);
        String script = "db.people.find({name: 'Alan'})";
        Display display = Display.getDefault();
        StateManager.getInstance().clear(); // the tabs an earlier test left in the session
        try {
            // the first start opens the tab; the second restores it before its connection opens, the third after
            for (int start = 0; start < 3; start++) {
                StateManager.initialize(state);
                Shell shell = new Shell(display);
                try {
                    shell.setSize(1400, 900);
                    AppWindow window = AppWindow.create(shell);
                    new AppController(window);
                    window.createContents();
                    window.initializeViews();
                    ServerNode serverNode = new ServerNode(connection);
                    window.showItems(start == 1 ? new ArrayList<>() : new ArrayList<>(List.of(serverNode)));
                    while (display.readAndDispatch()) {
                        // the restored tab looks up its connection
                    }
                    if (start == 0) {
                        window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(serverNode.findDatabaseNode("shop")));
                        window.openIntelliShell("test");
                        find(shell, IntelliShellTab.class).getEditorTab().setText2(script);
                    }
                    IntelliShellTab tab = find(shell, IntelliShellTab.class);
                    if (start != 1) {
                        pump(display, () -> tab.getController().isIdle());
                    }
                    assertEquals(script, tab.getEditorTab().getText2(), "start " + start);
                    // disabled while its connection is not open
                    assertEquals(start == 1, tab.isClosed(), "start " + start);
                    if (start == 2) {
                        tab.getEditorTab().runScript();
                        pump(display, () -> !tab.getDocumentViews().isEmpty());
                        assertTrue(tab.getDocumentViews().get(0).getJson().contains("Alan"));
                    }
                    window.getTabManager().saveSession();
                } finally {
                    shell.dispose();
                }
            }
        } finally {
            StateManager.getInstance().clear();
            client.close();
            server.shutdownNow();
        }
    }

    /** Presses the keys and releases them, as the user does. */
    private static void keys(Robot robot, int... keys) {
        Arrays.stream(keys).forEach(robot::keyPress);
        for (int i = keys.length - 1; i >= 0; i--) {
            robot.keyRelease(keys[i]);
        }
    }

    private static ToolItem toolItem(Control view, String tip) {
        return Arrays.stream(find(view, ToolBar.class).getItems()).filter(i -> tip.equals(i.getToolTipText())).findFirst().orElseThrow();
    }

    /** The export sources that the view's export wizard, opened by the action, offers (the wizard is then closed). */
    private static ExportConfiguration exportConfig(Display display, Runnable action) {
        List<ExportConfiguration> configs = new ArrayList<>();
        display.timerExec(300, () -> {
            for (Shell open : display.getShells()) {
                if (open.getData() instanceof SourceDialog) {
                    configs.add(((ExportWizardModel) ((SourceDialog) open.getData()).getCurrentPage().getWizard()).getExportConfig());
                    open.close();
                }
            }
        });
        action.run();
        return configs.get(0);
    }

    /** The number of documents an export of the source writes. */
    private static int count(ExportNode source) throws Exception {
        int count = 0;
        for (Object documents : source.collectValues(ExportRequestFactory.create(null, 0, 0, false, null, null))) {
            ((QueryResultSet) documents).prepare(message -> { });
            for (ResultCursor cursor = ((QueryResultSet) documents).openCursor(); cursor.hasNext(); cursor.next()) {
                count++;
            }
            ((QueryResultSet) documents).close();
        }
        return count;
    }

    private static Shell window(Display display, String title) {
        return Arrays.stream(display.getShells()).filter(s -> title.equals(s.getText())).findFirst().orElseThrow();
    }

    /** How many times the console shows the shell's start notice, once the starts are over. */
    private static int startNotices(Display display, IntelliShellTab tab) throws InterruptedException {
        pump(display, () -> tab.getController().isIdle() && tab.session.getText().contains("Multi-script mode"));
        long settled = System.currentTimeMillis() + 1000;
        pump(display, () -> System.currentTimeMillis() > settled);
        return tab.session.getText().split("Multi-script mode", -1).length - 1;
    }

    private static void pump(Display display, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    private static List<String> texts(Control control, List<String> into) {
        if (control instanceof Table) {
            for (TableItem item : ((Table) control).getItems()) {
                for (int i = 0; i < Math.max(1, ((Table) control).getColumnCount()); i++) {
                    into.add(item.getText(i));
                }
            }
        } else if (control instanceof Tree) {
            for (TreeItem item : ((Tree) control).getItems()) {
                for (int i = 0; i < Math.max(1, ((Tree) control).getColumnCount()); i++) {
                    into.add(item.getText(i));
                }
            }
        } else if (control instanceof StyledText) {
            into.add(((StyledText) control).getText());
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                texts(child, into);
            }
        }
        return into;
    }

    private static <T> T find(Control root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
