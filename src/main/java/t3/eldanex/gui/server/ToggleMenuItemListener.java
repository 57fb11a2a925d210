/*
 * Keeps a MetricGroup's expanded flag in step with a menu item's selection state and tells the
 * owning charts tab about each change.
 */
package t3.eldanex.gui.server;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

class ToggleMenuItemListener extends SelectionAdapter {

  final MetricGroup flagHolder;
  final MenuItem menuItem;
  final ServerStatusChartsTab owner;

  ToggleMenuItemListener(ServerStatusChartsTab owner,
                         MetricGroup flagHolder,
                         MenuItem menuItem) {
    this.owner = owner;
    this.flagHolder = flagHolder;
    this.menuItem = menuItem;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // The flag is copied from the item instead of flipped, so it always ends equal to the item's
    // selection. onGroupToggled sees the new value before notifyStateChanged runs.
    flagHolder.expanded = menuItem.getSelection();
    owner.onGroupToggled();
    owner.notifyStateChanged();
  }
}
