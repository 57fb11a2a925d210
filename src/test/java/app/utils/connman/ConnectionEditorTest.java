package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A connection with a user and password made in the connection editor is saved with its real
 * server, read back, and hands the driver its stored credential (the in-memory server takes no
 * part in authentication).
 */
class ConnectionEditorTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
    }

    @Test
    void userAndPasswordConnectionIsSavedReadBackAndHandedToTheDriver() throws Exception {
        final ConnectionManager2 manager = ConnectionManager2.getInstance();
        final Shell shell = new Shell(Display.getDefault());
        final ConnectionEditorDialog editor = new ConnectionEditorDialog(shell, null, manager);
        editor.setBlockOnOpen(false);
        editor.open();
        try {
            editor.nameText.setText("Reports");
            editor.hostText.setText("127.0.0.2");
            editor.portText.setText("27018");
            editor.authPanel.setAuthMode(AuthMechanism.SHA256);
            editor.authPanel.updateForAuthMode();
            editor.authPanel.setScramUserName("alice");
            editor.authPanel.setScramPasswordChars("s3cret".toCharArray());
            editor.authPanel.setScramPassword("reports");
            editor.okPressed();
            assertEquals(Window.OK, editor.getReturnCode());
        } finally {
            editor.close();
            shell.dispose();
        }
        final Connection3 made = editor.getConnection();
        assertTrue(manager.addConnection(made));

        final String file = Files.readString(home.resolve(".3T/connections/" + made.getId() + ".conn"));
        assertTrue(file.contains("<host>127.0.0.2</host>") && file.contains("<port>27018</port>"), file);

        manager.getConnections().clear();
        manager.reloadConnections();
        final Connection3 read = manager.findById(made.getId());
        assertEquals("Reports", read.getName());

        final MongoClientSettings settings = read.toClientSettings();
        final MongoCredential credential = settings.getCredential();
        assertEquals("alice", credential.getUserName());
        assertEquals("reports", credential.getSource());
        assertEquals(MongoCredential.SCRAM_SHA_256_MECHANISM, credential.getMechanism());
        assertArrayEquals("s3cret".toCharArray(), credential.getPassword());
        assertEquals("127.0.0.2:27018", settings.getClusterSettings().getHosts().get(0).toString());
    }
}
