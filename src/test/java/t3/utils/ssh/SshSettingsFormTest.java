package t3.utils.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.credential.SshCredential;

class SshSettingsFormTest {

    @Test
    void editsWriteBackToTheCredential() {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            SshCredential credential = new SshCredential("p");
            SshSettingsForm form = new SshSettingsForm(shell, credential);

            Composite address = (Composite) form.hostEditor.getControl();
            ((Text) address.getChildren()[0]).setText("jump.example");
            ((Text) address.getChildren()[2]).setText("2222");
            assertEquals("jump.example", credential.getServerDescription().getHost());
            assertEquals(2222, credential.getServerDescription().getPort());

            // An invalid port leaves the stored address alone but is seen as empty input.
            ((Text) address.getChildren()[2]).setText("");
            assertEquals(2222, credential.getServerDescription().getPort());
            assertTrue(form.hasEmptyAddress());

            // The check box says "not protected": checking it clears the key-password flag.
            credential.setUsePrivateKeyPassword(true);
            form.refreshEditors();
            Button notProtected = (Button) form.protectedEditor.getControl();
            assertFalse(notProtected.getSelection());
            notProtected.setSelection(true);
            notProtected.notifyListeners(SWT.Selection, null);
            assertFalse(credential.isUsePrivateKeyPassword());
        } finally {
            shell.dispose();
        }
    }
}
