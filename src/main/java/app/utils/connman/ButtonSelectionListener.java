package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Shows or hides the advanced Kerberos settings as the button is selected. */
class ButtonSelectionListener extends SelectionAdapter {
  /**
   * Constructs a new instance with the specified owner.
   *
   * @param owner the owner
   */
  ButtonSelectionListener(AuthenticationPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Visibility follows the button's current selection, so repeated events converge on the same
    // state.
    owner.setKerberosAdvancedVisible(owner.overrideDefaultsButton.getSelection());
  }

  /** the panel */
  final AuthenticationPanel owner;
}
