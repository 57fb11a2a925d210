package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Enables the control of the associated connection settings panel when selected. */ 
class EnableOnSelectListener extends SelectionAdapter {
  EnableOnSelectListener(ConnectionSettingsPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Only enables the control; nothing here disables it again.
    owner.control.setEnabled(true);
  }

  /** the connection settings panel */
  final ConnectionSettingsPanel owner;
}
