/*
 * Disables the owning server list tab's action button each time the widget it listens to is
 * selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableOnSelectListener extends SelectionAdapter {
  final ServerListTab owner;

  DisableOnSelectListener(ServerListTab owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.actionButton.setEnabled(false);
  }
}
