package t3.eldanex.gui.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;

/**
 * Manage Roles: the privileges tree enables Delete for a selected privilege only, and Apply writes
 * the role without the deleted privilege to the server.
 */
class RolePrivilegesTest {

    @Test
    void deletedPrivilegeIsRemovedOnTheServer() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Shell shell = new Shell(Display.getDefault());
        try {
            client.getDatabase("admin").runCommand(new Document("createRole", "auditor").append("privileges", List.of(
                    new Document("resource", new Document("db", "shop").append("collection", "orders"))
                            .append("actions", List.of("find")),
                    new Document("resource", new Document("db", "shop").append("collection", "users"))
                            .append("actions", List.of("find", "update")))).append("roles", List.of()));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            window.createContents();
            ServerNode node = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(node)));
            window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(node));
            window.openRoles();

            RoleEditor editor = all(shell, RoleEditor.class).get(0);
            org.eclipse.swt.widgets.List roles = editor.listPanel.list;
            waitFor(() -> Arrays.asList(roles.getItems()).contains("auditor"));
            roles.select(Arrays.asList(roles.getItems()).indexOf("auditor"));
            roles.notifyListeners(SWT.Selection, new Event());

            Tree tree = all(editor, Tree.class).stream().filter(t -> t.getItemCount() == 2).findFirst().orElseThrow();
            Button delete = button(editor, "Delete");
            assertFalse(delete.isEnabled());
            tree.setSelection(tree.getItem(0).getItem(0));
            tree.notifyListeners(SWT.Selection, new Event());
            assertFalse(delete.isEnabled(), "an action is not a privilege");
            tree.setSelection(tree.getItem(1));
            tree.notifyListeners(SWT.Selection, new Event());
            assertTrue(delete.isEnabled());
            delete.notifyListeners(SWT.Selection, new Event());
            assertEquals(1, tree.getItemCount());
            button(editor, "Apply").notifyListeners(SWT.Selection, new Event());

            Document role = client.getDatabase("admin").runCommand(new Document("rolesInfo", "auditor")
                    .append("showPrivileges", true)).getList("roles", Document.class).get(0);
            List<Document> privileges = role.getList("privileges", Document.class);
            assertEquals(1, privileges.size());
            assertEquals("orders", privileges.get(0).get("resource", Document.class).getString("collection"));
        } finally {
            while (shell.getDisplay().readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static Button button(Composite root, String text) {
        return all(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }

    private static <T> List<T> all(Control root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }
}
