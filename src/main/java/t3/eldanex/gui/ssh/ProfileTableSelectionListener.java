/*
 * Table selection handler that re-enables or disables the tab's delete, edit and assign buttons to
 * match the new selection.
 */
package t3.eldanex.gui.ssh;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProfileTableSelectionListener extends SelectionAdapter {
  final SshCredentialTab root;

  ProfileTableSelectionListener(SshCredentialTab r) {
    root = r;
  }

  @Override
  public void widgetSelected(final SelectionEvent e) {
    root.updateButtonStates();
  }
}
