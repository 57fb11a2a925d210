package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Enables the control of the associated field descriptor when selected. */ 
class EnableOnSelectListener extends SelectionAdapter {
  EnableOnSelectListener(FieldDescriptor owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Only enables the control; nothing here disables it again.
    owner.control.setEnabled(true);
  }

  /** the field descriptor */
  final FieldDescriptor owner;
}
