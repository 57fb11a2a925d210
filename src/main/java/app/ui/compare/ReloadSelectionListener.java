/*
 * Resets a conflict pane on reload: it runs every completion action registered on the pane, stops
 * any running sync, returns the pane to its starting view and stops the spinner.
 */
package app.ui.compare;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {

  final ConflictPaneBase owner;

  ReloadSelectionListener(ConflictPaneBase owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.entries.forEach(e -> e.run());
    if (owner.session != null && owner.session.isRunning()) {
      owner.session.stop();
    }
    owner.reset();
    owner.spinner.stop();
  }
}
