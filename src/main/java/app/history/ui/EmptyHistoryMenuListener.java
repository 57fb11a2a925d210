package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu listener that empties the panel's history, as the toolbar's Empty history button does.
 */
class EmptyHistoryMenuListener extends SelectionAdapter {

  final HistoryContextMenu owner;

  EmptyHistoryMenuListener(HistoryContextMenu owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.panel.onEmptyHistory();
  }
}
