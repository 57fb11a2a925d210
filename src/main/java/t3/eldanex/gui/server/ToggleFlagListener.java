/*
 * Flips the owner's optionEnabled flag on each selection, then calls onOptionToggled, which
 * therefore sees the new value, and finally notifyStateChanged.
 */
package t3.eldanex.gui.server;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleFlagListener extends SelectionAdapter {
  final ServerStatusChartsTab owner;

  ToggleFlagListener(ServerStatusChartsTab owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.optionEnabled.set(!owner.optionEnabled.get());
    owner.onOptionToggled();
    owner.notifyStateChanged();
  }
}
