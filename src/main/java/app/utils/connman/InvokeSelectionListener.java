/*
 * Passes each selection event from its widget to the owner's handleSelection, which takes no
 * arguments, so the event itself is dropped.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Calls the owner's {@code handleSelection} method. */
class InvokeSelectionListener extends SelectionAdapter {
  InvokeSelectionListener(ConnectionListPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.handleSelection();
  }

  /** the <code>ConnectionListPanel</code> */
  final ConnectionListPanel owner;
}
