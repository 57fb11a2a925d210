/*
 * Button handler that runs the tab's delete-profile action, then re-evaluates which profile
 * buttons are enabled.
 */
package t3.eldanex.gui.ssh;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteProfileListener extends SelectionAdapter {
  final SshCredentialTab root;

  DeleteProfileListener(SshCredentialTab r) {
    root = r;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    root.deleteProfile();
    root.updateButtonStates();
  }
}
