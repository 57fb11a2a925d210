package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Applies the state of the owner's checkbox when it is selected. */
class CheckboxToggleListener extends SelectionAdapter {
  /**
   * Constructs a new instance associated with the specified owner.
   *
   * @param owner the owner panel
   */
  CheckboxToggleListener(CredentialsPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Reads the checkbox after SWT has already flipped it, so the value is the new state.
    boolean selected = owner.checkbox.getSelection();
    owner.applyCheckboxState(selected);
  }

  /** the associated owner panel */
  final CredentialsPanel owner;
}
