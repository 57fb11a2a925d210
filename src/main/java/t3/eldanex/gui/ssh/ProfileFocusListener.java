/*
 * Focus handler that re-evaluates the tab's profile button states whenever the watched control
 * gains focus.
 */
package t3.eldanex.gui.ssh;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ProfileFocusListener extends FocusAdapter {
  final SshCredentialTab root;

  ProfileFocusListener(SshCredentialTab r) {
    root = r;
  }

  @Override
  public void focusGained(final FocusEvent focusEvent) {
    root.updateButtonStates();
  }
}
