package t3.eldanex.gui.intellishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import eldanex.mongodb.app.AppController;
import org.bson.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.ServerNode;
import t3.utils.editor.code.CodeEditor;

/**
 * Content assist in the editor of the IntelliShell tab that the program opens on a database:
 * collection names after {@code db.}; in a find query the collection's fields and the query
 * operators, applied at the caret; in a pipeline field references and aggregation operators.
 */
class ScriptCompletionTest {

    @Test
    void editorOffersCollectionsFieldsAndOperators() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            client.getDatabase("shop").getCollection("people").insertOne(
                    new Document("name", "Alan").append("address", new Document("city", "Leeds")));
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
            CodeEditor editor = tab.getEditorTab().getEditor();

            assertTrue(proposals(editor, "x = 1;\ndb.peo").contains("people"));
            List<String> inQuery = proposals(editor, "db.people.find({ad");
            assertTrue(inQuery.contains("address") && inQuery.contains("address.city"), inQuery::toString);
            assertTrue(proposals(editor, "db.people.find({name: {$g").containsAll(List.of("$gt", "$gte")));
            assertTrue(proposals(editor, "db.people.aggregate([{$group: {_id: \"$na").contains("$name"));
            assertTrue(proposals(editor, "db.people.aggregate([{$group: {_id: null, n: {$su").contains("$sum"));

            IDocument document = editor.getDocument();
            document.set("db.getCollection(\"people\").find({na})");
            ICompletionProposal name = editor.getContentAssistProcessor()
                    .computeCompletionProposals(editor.getViewer(), document.getLength() - 2)[0];
            name.apply(document);
            assertEquals("db.getCollection(\"people\").find({name})", document.get());
        } finally {
            while (display.readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static List<String> proposals(CodeEditor editor, String text) {
        editor.getDocument().set(text);
        return Arrays.stream(editor.getContentAssistProcessor().computeCompletionProposals(editor.getViewer(), text.length()))
                .map(p -> p.getDisplayString()).toList();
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
