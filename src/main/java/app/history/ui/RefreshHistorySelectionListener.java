package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context-menu listener that clears the panel's history view, as the toolbar refresh button does.
 */
class RefreshHistorySelectionListener extends SelectionAdapter {

  final HistoryContextMenu owner;

  RefreshHistorySelectionListener(HistoryContextMenu owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.panel.onEmptyHistory();
  }
}
