/*
 * On selection, asks the history tab to empty its history through onEmptyHistory, the same method
 * the context menu's empty-history listener calls.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {

  final CollectionHistoryTab panel;

  RefreshSelectionListener(CollectionHistoryTab panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.onEmptyHistory();
  }
}
