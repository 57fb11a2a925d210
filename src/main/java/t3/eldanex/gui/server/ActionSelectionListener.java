/*
 * Forwards every selection event it receives to onActionSelected on the ServerStatusChartsTab that
 * owns it.
 */
package t3.eldanex.gui.server;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {
  final ServerStatusChartsTab owner;

  ActionSelectionListener(ServerStatusChartsTab owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.onActionSelected();
  }
}
