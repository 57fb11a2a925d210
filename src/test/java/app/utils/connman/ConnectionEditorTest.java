package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.ReadPreference;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A connection with a user and password made in the connection editor (typed, or read from a URI
 * by Import URI) is saved with its real server, read back, and hands the driver its stored
 * credential (the in-memory server takes no part in authentication). Each mechanism picked in the
 * Authentication tab shows all its fields in the window.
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
            ((TabFolder) editor.authPanel.getParent()).setSelection(1);
            final Combo mode = (Combo) editor.authPanel.authModeCombo.getChildren()[0];
            for (final String mechanism : mode.getItems()) {
                mode.select(mode.indexOf(mechanism));
                mode.notifyListeners(SWT.Selection, new Event());
                final Control shown = ((StackLayout) editor.authPanel.stackContainer.getLayout()).topControl;
                for (final Text field : widgets((Composite) shown, Text.class)) {
                    assertTrue(!field.isVisible() || inWindow(field), mechanism + ": a field is cut off");
                }
            }
            editor.nameText.setText("Reports");
            editor.hostText.setText("127.0.0.2");
            editor.portText.setText("27018");
            editor.authPanel.setAuthMode(AuthMechanism.SHA256);
            editor.authPanel.updateForAuthMode();
            editor.authPanel.setScramUserName("alice");
            editor.authPanel.setScramPasswordChars("s3cret".toCharArray());
            editor.authPanel.setScramAuthDatabase("reports");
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

    @Test
    void importUriFillsEverySettingAndSaveKeepsThem() throws Exception {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        final ConnectionEditorDialog editor = new ConnectionEditorDialog(shell, null, ConnectionManager2.getInstance());
        editor.setBlockOnOpen(false);
        editor.open();
        try {
            display.timerExec(500, () -> {
                final Shell input = Arrays.stream(display.getShells()).filter(s -> "Import URI".equals(s.getText())).findFirst().orElseThrow();
                widgets(input, Text.class).get(0).setText("mongodb://rita:Pa55@127.0.0.1:27019/?authSource=admin"
                        + "&authMechanism=SCRAM-SHA-1&readPreference=nearest");
                press(input, "OK");
            });
            press(editor.getShell(), "Import URI...");
            editor.okPressed();
        } finally {
            editor.close();
            shell.dispose();
        }
        final MongoClientSettings settings = editor.getConnection().toClientSettings();
        final MongoCredential credential = settings.getCredential();
        assertEquals("rita", credential.getUserName());
        assertArrayEquals("Pa55".toCharArray(), credential.getPassword());
        assertEquals("admin", credential.getSource());
        assertEquals(MongoCredential.SCRAM_SHA_1_MECHANISM, credential.getMechanism());
        assertEquals(ReadPreference.nearest(), settings.getReadPreference());
        assertEquals("127.0.0.1:27019", settings.getClusterSettings().getHosts().get(0).toString());

        // the URI of Export URI reads back as the same connection, pasted as a new one or by Import URI
        final ConnectionManager2 manager = ConnectionManager2.getInstance();
        for (final AuthMechanism mechanism : List.of(AuthMechanism.SHA256, AuthMechanism.SHA1, AuthMechanism.X509,
                AuthMechanism.KERBEROS, AuthMechanism.LDAP, AuthMechanism.MONGODB_AWS)) {
            final Connection3 exported = new Connection3();
            exported.setHostAndPort("127.0.0.1", "27019");
            exported.setUsername(mechanism == AuthMechanism.X509 ? "" : "omar"); // X.509's is the certificate's
            exported.setAuthSource("harbour");
            exported.setPassword("pw".toCharArray(), false);
            exported.setAuthMechanism(mechanism);
            exported.setSslEnabled(true);
            final Shell parent = new Shell(display);
            final ConnectionTester tester = new ConnectionTester(parent, exported, manager);
            tester.setBlockOnOpen(false);
            tester.open();
            final String uri = tester.uriText.getText();
            final ConnectionEditorDialog importer = new ConnectionEditorDialog(parent, null, manager);
            importer.setBlockOnOpen(false);
            importer.open();
            importer.fields.importUri(uri, false);
            importer.okPressed();
            parent.dispose();
            for (final Connection3 read : List.of(manager.parseConnections(uri).get(0).getKey(), importer.getConnection())) {
                assertEquals(uri, read.getConnectionString());
                read.setPassword("pw".toCharArray(), false); // the URI leaves it out
                assertEquals(exported.createCredential(), read.createCredential(), uri);
            }
        }
    }

    /** The control lies whole within each of its parents' client areas, up to the window. */
    private static boolean inWindow(final Control control) {
        for (Control c = control; !(c instanceof Shell); c = c.getParent()) {
            final Rectangle bounds = control.getDisplay().map(control.getParent(), c.getParent(), control.getBounds());
            if (!c.getParent().getClientArea().intersection(bounds).equals(bounds)) {
                return false;
            }
        }
        return true;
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
