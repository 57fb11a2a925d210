/*
 * Profile editor used inside SshProfileDialog: after each editor change it lets the owning dialog
 * refresh its state, and on refresh it enables the private key password field only when the auth
 * mode field is not disabled and the credential asks for a private key password.
 */
package t3.eldanex.gui.ssh;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.credential.SshCredential;
import t3.utils.ssh.FloatingWindow;

class ProfileEditorPanel extends ProfileEditPanel {
  final SshProfileDialog rootEditor;

  ProfileEditorPanel(final SshProfileDialog rootEditor, final Composite parent,
                     final SshCredential sshCredential, final Set existingCredentialsNames) {
    super(parent, sshCredential, existingCredentialsNames);
    this.rootEditor = rootEditor;
  }

  @Override
  protected void onEditorChanged(final FloatingWindow floatingWindow) {
    super.onEditorChanged(floatingWindow);
    rootEditor.refreshState();
  }

  @Override
  protected void refresh() {
    super.refresh();
    privateKeyPasswordField.setEnabled(!authModeField.isDisabled() && ((SshCredential)credential).isUsePrivateKeyPassword());
  }
}
