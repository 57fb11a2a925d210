package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Calls the owner's {@code performAction} method. */
class TriggerSelectionListener extends SelectionAdapter {
  TriggerSelectionListener(ActionTarget owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Forwards every selection to the panel, ignoring the event's details.
    owner.performAction();
  }

  /** the action panel */
  final ActionTarget owner;
}
