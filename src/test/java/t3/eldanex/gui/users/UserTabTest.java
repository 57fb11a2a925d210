package t3.eldanex.gui.users;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.indextree.ServerNode;
import standins.CommandBackend;

/**
 * Manage Users, opened from the navigator's selection as the program opens it, creates a user on
 * the server, lists it, updates a user that the server lists without customData, and drops one.
 */
class UserTabTest {

    @Test
    void userIsCreatedListedAndUpdated() throws Exception {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            window.createContents();
            ServerNode node = new ServerNode(new Connection2(new Connection3(), client));
            window.showItems(new ArrayList<>(List.of(node)));
            window.getNavigator().getTreeViewer().setSelection(new StructuredSelection(node));
            window.openUsers();

            UserTab tab = all(shell, UserTab.class).get(0);
            Table table = all(tab, Table.class).get(0);
            List<Text> texts = all(tab, Text.class);
            waitFor(() -> statusOf(tab).endsWith("users in admin"));
            texts.get(0).setText("ann");
            texts.get(1).setText("secret");
            texts.get(2).setText("read");
            click(tab, "Save user");
            waitFor(() -> table.getItemCount() == 1);
            assertEquals("ann", table.getItem(0).getText());
            assertEquals(List.of("read@admin"), rolesOnServer(client, "ann"));

            // a user made elsewhere without customData, which the server then leaves out of usersInfo
            client.getDatabase("admin").runCommand(new Document("createUser", "bob").append("pwd", "x")
                    .append("roles", List.of("read")));
            click(tab, "Refresh");
            waitFor(() -> table.getItemCount() == 2);
            table.select(1);
            Event select = new Event();
            select.item = table.getItem(1);
            table.notifyListeners(SWT.Selection, select);
            assertEquals("bob", texts.get(0).getText());
            assertFalse(texts.get(0).getEditable());
            texts.get(2).setText("readWrite@admin, dbAdmin");
            click(tab, "Save user");
            waitFor(() -> statusOf(tab).startsWith("Failed") || statusOf(tab).equals("2 users in admin")
                    && rolesOnServer(client, "bob").size() == 2);
            assertEquals("2 users in admin", statusOf(tab));
            assertEquals(List.of("readWrite@admin", "dbAdmin@admin"), rolesOnServer(client, "bob"));

            // Drop user asks first; OK drops the selected user only
            table.select(1);
            shell.getDisplay().asyncExec(() -> List.of(shell.getDisplay().getShells()).stream()
                    .filter(s -> "Drop user".equals(s.getText())).forEach(s -> click(s, "OK")));
            click(tab, "Drop user");
            waitFor(() -> table.getItemCount() == 1 && statusOf(tab).equals("1 users in admin"));
            assertEquals(List.of(), rolesOnServer(client, "bob"));
            assertEquals(List.of("read@admin"), rolesOnServer(client, "ann"));
        } finally {
            while (shell.getDisplay().readAndDispatch()) {
            }
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    private static List<String> rolesOnServer(MongoClient client, String name) {
        List<String> roles = new ArrayList<>();
        Document reply = client.getDatabase("admin").runCommand(new Document("usersInfo", name));
        for (Document user : reply.getList("users", Document.class)) {
            for (Document role : user.getList("roles", Document.class)) {
                roles.add(role.getString("role") + "@" + role.getString("db"));
            }
        }
        return roles;
    }

    private static String statusOf(Composite tab) {
        return all(tab, org.eclipse.swt.widgets.Label.class).stream().map(org.eclipse.swt.widgets.Label::getText)
                .filter(t -> t.contains("users in") || t.startsWith("Failed") || t.endsWith("...")).findFirst()
                .orElse("");
    }

    private static void click(Composite tab, String text) {
        all(tab, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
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
