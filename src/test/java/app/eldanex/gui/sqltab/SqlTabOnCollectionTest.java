package app.eldanex.gui.sqltab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import eldanex.mongodb.app.AppController;
import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.docsview.DocsViewControllerMongo;
import app.utils.indextree.ServerNode;
import t3.utils.export.node.ExportNode;
import t3.utils.export.node.ExportRequestFactory;
import t3.utils.export.wizard.model.ExportWizardModel;
import t3.utils.export.wizard.model.config.ExportConfiguration;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.mongoquery.PageRequest;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pylo.export.ResultCursor;
import t3.utils.sql.mongo.SqlStatementList;

/**
 * SQL opened on a collection from the navigator starts with a select on it, again on a second
 * open; its Query Code, with no language open to the edition (no licence), shows no code and
 * throws nothing. The select's result shows with room for its rows in a 933x600 window; the export of
 * its current cursor writes all its documents, not only those shown, from the view and from Collection >
 * Export... with the tab active.
 */
class SqlTabOnCollectionTest {

    @Test
    void opensOnACollection() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            for (int i = 0; i < 60; i++) {
                client.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
            }
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            shell.setSize(933, 600);
            ServerNode serverNode = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(serverNode)));
            window.getNavigator().getTreeViewer().setSelection(
                    new StructuredSelection(serverNode.findDatabaseNode("shop").findCollection("orders")));

            window.openSqlQuery("test");
            window.openSqlQuery("test");
            List<SqlTab> tabs = findAll(shell, new ArrayList<>());
            assertEquals(2, tabs.size());
            for (SqlTab tab : tabs) {
                assertEquals("select *\nfrom orders;\n", tab.getScriptText());
            }
            assertFalse(tabs.get(0).queryCodeTab.applyLanguage(false));

            // the select run as Run runs it behind the licence check (refused here: its message is closed): its
            // first 50 documents show in the tab's results, which have room for the header and two rows in a 933x600 window
            SqlTab tab = tabs.get(1);
            Tree tree = find(tab.resultsTab.getControl(), Tree.class);
            QueryResultsPanel results = find(tab, QueryResultsPanel.class);
            PageRequest select = new QueryEditorBinding(tab, SqlStatementList.parse(tab.getScriptText()).getStatement(0)).getSession();
            display.timerExec(500, () -> Arrays.stream(display.getShells()).filter(open -> open != shell).forEach(Shell::close));
            results.loadSource(tab.getConnection(), select);
            new DocsViewControllerMongo(null).resumeQuery(tab.getConnection(), select, 50, 0, results);
            for (long end = System.currentTimeMillis() + 10_000; tree.getItemCount() == 0
                    && System.currentTimeMillis() < end; ) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            assertEquals(50, tree.getItemCount());
            shell.layout(true, true);
            assertTrue(tree.getSize().y >= tree.getHeaderHeight() + 2 * tree.getItemHeight(), "tree " + tree.getSize());
            // the current cursor's export (the documents shown, then the rest) writes all 60, each time
            List<ExportConfiguration> configs = new ArrayList<>();
            display.timerExec(300, () -> Arrays.stream(display.getShells()).filter(open -> open.getData() instanceof SourceDialog).forEach(open -> {
                configs.add(((ExportWizardModel) ((SourceDialog) open.getData()).getCurrentPage().getWizard()).getExportConfig());
                open.close();
            }));
            results.exportDocuments();
            assertEquals(List.of(60, 60), List.of(count(configs.get(0).cursorSource), count(configs.get(0).cursorSource)));
            // Collection > Export..., with the tab active, exports the same results (any other window is closed); the
            // tab's current query is the one Run (refused here) sets
            Field current = SqlTab.class.getDeclaredField("currentResult");
            current.setAccessible(true);
            current.set(tab, select);
            display.timerExec(300, () -> Arrays.stream(display.getShells()).filter(open -> open != shell).forEach(open -> {
                if (open.getData() instanceof SourceDialog) {
                    configs.add(((ExportWizardModel) ((SourceDialog) open.getData()).getCurrentPage().getWizard()).getExportConfig());
                }
                open.close();
            }));
            MenuItem collection = Arrays.stream(shell.getMenuBar().getItems()).filter(i -> i.getText().equals("Co&llection")).findFirst().get();
            Arrays.stream(collection.getMenu().getItems()).filter(i -> i.getText().equals("&Export...")).findFirst().get()
                    .notifyListeners(SWT.Selection, new Event());
            assertEquals(60, count(configs.get(1).cursorSource));
        } finally {
            // Drains the pending events (about 45); the bound only guards against a hang.
            for (int i = 0; i < 1000 && display.readAndDispatch(); i++) {
            }
            // Not disposed: disposing the SQL tab's results view asks for the licence feature
            // (FeatureGatedView.onDispose), which opens the licence dialog.
            shell.setVisible(false);
            client.close();
            server.shutdownNow();
        }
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

    private static List<SqlTab> findAll(Control root, List<SqlTab> into) {
        if (root instanceof SqlTab) {
            into.add((SqlTab) root);
        } else if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                findAll(child, into);
            }
        }
        return into;
    }
}
