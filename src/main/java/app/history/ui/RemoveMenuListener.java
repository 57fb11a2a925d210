/*
 * Context-menu listener that passes a Remove selection to the owning menu's panel through
 * onRemove.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMenuListener extends SelectionAdapter {

  final HistoryContextMenu owner;

  RemoveMenuListener(HistoryContextMenu owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.panel.onRemove();
  }
}
