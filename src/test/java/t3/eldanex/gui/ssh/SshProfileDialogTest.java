package t3.eldanex.gui.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.ssh.store.CredentialService;
import t3.eldanex.gui.ssh.store.SshCredentials;

/**
 * An SSH profile typed into the profile dialog is stored, read back from a freshly opened store
 * and assigned to a connection.
 */
class SshProfileDialogTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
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
            final List<Text> texts = texts(dialog.getShell(), new ArrayList<>());
            texts.get(0).setText("bastion");
            texts.get(1).setText("127.0.0.1");
            texts.get(2).setText("2222");
            texts.get(3).setText("alice");
            texts.get(4).setText("pw");
            dialog.okPressed();
            assertEquals(Window.OK, dialog.getReturnCode());
        } finally {
            dialog.close();
            shell.dispose();
        }
        final SshCredential made = dialog.getCredential();
        ((CredentialService) SshCredentials.getInstance().orElseThrow()).createCredential(made, "test");

        SshCredentials.initialize(ConnectionManager2.getInstance().getConnectionInfoRepository());
        final CredentialService reopened = (CredentialService) SshCredentials.getInstance().orElseThrow();
        final SshCredential read = (SshCredential) reopened.get("bastion");
        assertEquals("alice", read.getUsername());
        assertEquals("127.0.0.1", read.getServerDescription().getHost());
        assertEquals(2222, read.getServerDescription().getPort());
        assertEquals(made.getSshPassword(), read.getSshPassword());

        final Connection3 connection = new Connection3();
        connection.setName("Reports");
        ConnectionManager2.getInstance().addConnection(connection);
        reopened.assignToConnectionByUuid(read, connection.getId(), "test");
        assertEquals("bastion", reopened.getCredentialForConnection(connection.getId()).getName());
    }

    private static List<Text> texts(final Composite parent, final List<Text> found) {
        for (final Control child : parent.getChildren()) {
            if (child instanceof Text) {
                found.add((Text) child);
            } else if (child instanceof Composite) {
                texts((Composite) child, found);
            }
        }
        return found;
    }
}
