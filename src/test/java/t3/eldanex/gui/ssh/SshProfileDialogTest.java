package t3.eldanex.gui.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.Proxy;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.ssh.store.CredentialService;
import t3.eldanex.gui.ssh.store.SshCredentials;

/**
 * An SSH profile typed into the profile dialog is stored, read back from a freshly opened store,
 * edited and assigned to a connection from Preferences > SSH Profiles; the connection then goes
 * through the profile's tunnel, keeps its own proxy and, edited and saved, stays assigned.
 */
class SshProfileDialogTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        // Runs before any test, so anything the program keeps under the user's home goes to this
        // temporary folder.
        System.setProperty("user.home", home.toString());
    }

    @Test
    void profileMadeInTheDialogIsSavedReadBackAndAssigned() throws Exception {
        SshCredentials.initialize(ConnectionManager2.getInstance().getConnectionInfoRepository());
        final Shell shell = new Shell(Display.getDefault());
        final SshProfileDialog dialog = new SshProfileDialog(shell, Set.of("other"));
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            // rows in order: name, SSH host and port, user, password
            final List<Text> texts = widgets(dialog.getShell(), Text.class);
            texts.get(0).setText("bastion");
            texts.get(1).setText("127.0.0.1");
            texts.get(2).setText("2222");
            texts.get(3).setText("alice");
            texts.get(4).setText("pw");
            // A return code of Window.OK means the dialog accepted the typed values.
            dialog.okPressed();
            assertEquals(Window.OK, dialog.getReturnCode());
        } finally {
            dialog.close();
            shell.dispose();
        }
        // The credential is still read after the dialog is closed and its shell disposed.
        final SshCredential made = dialog.getCredential();
        ((CredentialService) SshCredentials.getInstance().orElseThrow()).createCredential(made, "test");

        // Initializing again opens the store afresh, so the values below come from what was
        // stored, not from the instance that made them.
        SshCredentials.initialize(ConnectionManager2.getInstance().getConnectionInfoRepository());
        final CredentialService reopened = (CredentialService) SshCredentials.getInstance().orElseThrow();
        final SshCredential read = (SshCredential) reopened.get("bastion");
        assertEquals("alice", read.getUsername());
        assertEquals("127.0.0.1", read.getServerDescription().getHost());
        assertEquals(2222, read.getServerDescription().getPort());
        assertEquals(made.getSshPassword(), read.getSshPassword());

        final Connection3 connection = new Connection3();
        connection.setName("Reports");
        // An unresolved address avoids a name lookup. The proxy only has to come back equal after
        // the save.
        final Proxy proxy = new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved("127.0.0.1", 1080));
        connection.setProxy(proxy);
        final ConnectionManager2 manager = ConnectionManager2.getInstance();
        manager.addConnection(connection);

        // Preferences > SSH Profiles: Edit Profile shows the name and saves an edit; Assign to
        // Connections lists the saved connection and assigns the profile to it
        final Display display = Display.getDefault();
        final Shell main = new Shell(display);
        AppWindow.create(main);
        new SshCredentialTab(main, reopened);
        final List<String> seen = new ArrayList<>();
        try {
            final Table profiles = widgets(main, Table.class).get(0);
            profiles.setSelection(0);
            profiles.notifyListeners(SWT.Selection, new Event());
            // Queued before the press because the Edit Profile dialog waits inside that call. The
            // dialog is found by its Save button.
            display.timerExec(500, () -> {
                final Shell edit = shell(display, "Save");
                final List<Text> texts = widgets(edit, Text.class);
                seen.add(texts.get(0).getText());
                texts.get(3).setText("bob");
                // An empty name means the dialog did not show the profile. Cancel still closes it,
                // so the press returns and the check on seen fails instead of hanging.
                press(edit, seen.get(0).isEmpty() ? "Cancel" : "Save");
            });
            press(main, "Edit Profile");
            profiles.setSelection(0);
            display.timerExec(500, () -> {
                final Shell assign = shell(display, "Assign");
                final Tree tree = widgets(assign, Tree.class).get(0);
                // The list grows while it is walked, which gathers every item breadth first. The
                // leaves are the connections.
                final List<TreeItem> items = new ArrayList<>(List.of(tree.getItems()));
                for (int i = 0; i < items.size(); i++) {
                    items.addAll(List.of(items.get(i).getItems()));
                }
                // The first leaf is taken as the connection row. With none, Cancel closes the
                // dialog and seen gets an empty name.
                final TreeItem row = items.stream().filter(i -> i.getItemCount() == 0).findFirst().orElse(null);
                seen.add(row == null ? "" : row.getText());
                if (row != null) {
                    tree.setSelection(row);
                    tree.notifyListeners(SWT.Selection, new Event());
                }
                press(assign, row == null ? "Cancel" : "Assign");
            });
            press(main, "Assign to Connections");
        } finally {
            main.dispose();
        }
        // The two entries show that both dialogs opened and saw the expected profile and
        // connection.
        assertEquals(List.of("bastion", "Reports"), seen);
        assertEquals("bob", ((SshCredential) reopened.get("bastion")).getUsername());
        assertEquals("bastion", reopened.getCredentialForConnection(connection.getId()).getName());

        // The connection dialog opened by editConnection is found by its Test Connection button
        // and saved.
        display.timerExec(500, () -> press(shell(display, "Test Connection"), "Save"));
        manager.editConnection(connection.getId(), null);
        // Emptying the list and reloading makes findById return the stored connection, not the
        // object edited above.
        manager.getConnections().clear();
        manager.reloadConnections();
        final Connection3 saved = manager.findById(connection.getId());
        assertTrue(saved.getParticipant().isTunnelEnabled());
        assertEquals("127.0.0.1:2222", saved.getParticipant().getHost() + ":" + saved.getParticipant().getPort());
        assertEquals(proxy, saved.getProxy());
        assertEquals("bastion", reopened.getCredentialForConnection(connection.getId()).getName());
    }

    /** The open dialog with this button. */
    private static Shell shell(final Display display, final String button) {
        // Returns the first shell with a button of that text. If there is none, it throws.
        return Arrays.stream(display.getShells())
                .filter(s -> widgets(s, Button.class).stream().anyMatch(b -> button.equals(b.getText()))).findFirst().orElseThrow();
    }

    private static void press(final Composite parent, final String text) {
        widgets(parent, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, new Event());
    }

    private static <T extends Control> List<T> widgets(final Composite parent, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (final Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof Composite) {
                found.addAll(widgets((Composite) child, type));
            }
        }
        return found;
    }
}
