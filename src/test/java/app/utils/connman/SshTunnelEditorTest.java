package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.ssh.store.CredentialService;
import t3.eldanex.gui.ssh.store.SshCredentials;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.gui.dialogs.ProfileDialog;
import t3.utils.ssh.Participant;

/**
 * The connection editor's SSH tab: a connection through a saved SSH profile is made, saved with the
 * profile's tunnel settings, assigned to the profile and read back; a tunnel whose password isn't
 * stored asks for it before connecting.
 */
class SshTunnelEditorTest {

    @TempDir
    static Path home;

    private static final EncryptedSecret PASSWORD = new EncryptedSecret("pw".toCharArray());

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
    }

    @Test
    void connectionThroughAnSshProfileIsSavedAssignedAndReadBack() throws Exception {
        final ConnectionManager2 manager = ConnectionManager2.getInstance();
        SshCredentials.initialize(manager.getConnectionInfoRepository());
        final CredentialService profiles = (CredentialService) SshCredentials.getInstance().orElseThrow();
        final SshCredential bastion = new SshCredential("bastion");
        bastion.setServerDescription(new ConnectionConfig("127.0.0.1", 2222));
        bastion.setUsername("tunneler");
        bastion.setSshPassword(PASSWORD);
        profiles.createCredential(bastion, "test");

        final Shell shell = new Shell(Display.getDefault());
        final ConnectionEditorDialog editor = new ConnectionEditorDialog(shell, null, manager);
        editor.setBlockOnOpen(false);
        editor.open();
        try {
            editor.nameText.setText("Behind bastion");
            final List<Control> controls = controls(editor.sshPanel, new ArrayList<>());
            final Button tunnel = first(controls, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0);
            tunnel.setSelection(true);
            tunnel.notifyListeners(SWT.Selection, new Event());
            final Combo profile = first(controls, Combo.class, c -> Arrays.asList(c.getItems()).contains("bastion"));
            profile.select(profile.indexOf("bastion"));
            profile.notifyListeners(SWT.Selection, new Event());
            editor.okPressed();
        } finally {
            editor.close();
            shell.dispose();
        }
        final Connection3 made = editor.getConnection();
        assertTrue(manager.addConnection(made));
        assertEquals("bastion", profiles.findCredentialName(made.getId()));

        manager.getConnections().clear();
        manager.reloadConnections();
        final Participant ssh = manager.findById(made.getId()).getParticipant();
        assertTrue(ssh.isTunnelEnabled());
        assertEquals("tunneler@127.0.0.1:2222", ssh.getUsername() + "@" + ssh.getHost() + ":" + ssh.getPort());
        assertEquals(PASSWORD, ssh.getPassword());

        // Edit: the profile shows as chosen; a field changed afterwards leaves the profile
        final Shell editShell = new Shell(Display.getDefault());
        final ConnectionEditorDialog edit = new ConnectionEditorDialog(editShell, made, manager);
        edit.setBlockOnOpen(false);
        edit.open();
        assertEquals("bastion", edit.chosenSshProfile().getName());
        first(controls(edit.sshPanel, new ArrayList<>()), Text.class, t -> "tunneler".equals(t.getText())).setText("other");
        edit.okPressed();
        editShell.dispose();
        assertNull(profiles.findCredentialName(made.getId()));
        assertEquals("other", edit.getConnection().getParticipant().getUsername());
    }

    @Test
    void tunnelWithoutStoredPasswordAsksForItBeforeConnecting() {
        final Connection3 stored = new Connection3();
        stored.setSshEnabled(true);
        stored.setSshHost("127.0.0.1");
        stored.setSshUsername("tunneler");
        final Display display = Display.getDefault();
        display.timerExec(300, new Runnable() {
            @Override
            public void run() {
                for (final Shell open : display.getShells()) {
                    if ("SSH Credentials".equals(open.getText())) {
                        final List<Control> controls = controls(open, new ArrayList<>());
                        first(controls, Text.class, t -> (t.getStyle() & SWT.PASSWORD) != 0).setText("pw");
                        first(controls, Button.class, b -> "OK".equals(b.getText()))
                                .notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                display.timerExec(300, this);
            }
        });
        final Shell shell = new Shell(display);
        final Connection3 toOpen = ProfileDialog.askMissingSshCredentials(shell, stored);
        assertEquals(stored.getId(), toOpen.getId());
        assertEquals(PASSWORD, toOpen.getParticipant().getPassword());
        assertEquals("tunneler", toOpen.getParticipant().getUsername());
        assertFalse(stored.getParticipant().getPassword().hasValue());
        assertSame(toOpen, ProfileDialog.askMissingSshCredentials(shell, toOpen));
        shell.dispose();
    }

    @Test
    void profileDeletedAndMadeAgainIsAssignedAgain() throws Exception {
        final ConnectionManager2 manager = ConnectionManager2.getInstance();
        SshCredentials.initialize(manager.getConnectionInfoRepository());
        final CredentialService profiles = (CredentialService) SshCredentials.getInstance().orElseThrow();
        final Connection3 connection = new Connection3();
        connection.setName("Through jump");
        assertTrue(manager.addConnection(connection));
        profiles.createCredential(new SshCredential("jump"), "test");
        profiles.assignToConnection((SshCredential) profiles.get("jump"), connection, "test");
        profiles.deleteCredential((SshCredential) profiles.get("jump"), "test");

        profiles.createCredential(new SshCredential("jump"), "test");
        profiles.assignToConnection((SshCredential) profiles.get("jump"), connection, "test");
        assertEquals(List.of(connection.getId()), profiles.getConnectionsFor("jump"));
    }

    private static List<Control> controls(final Composite parent, final List<Control> found) {
        for (final Control child : parent.getChildren()) {
            found.add(child);
            if (child instanceof Composite) {
                controls((Composite) child, found);
            }
        }
        return found;
    }

    private static <C extends Control> C first(final List<Control> controls, final Class<C> type, final Predicate<C> test) {
        return controls.stream().filter(type::isInstance).map(type::cast).filter(test).findFirst().orElseThrow();
    }
}
