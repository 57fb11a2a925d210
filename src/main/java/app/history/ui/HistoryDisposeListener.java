/*
 * When the history tab is disposed, stops its restore operation if it is not idle and cancels any
 * active request in its documents and conflicts panels.
 */
package app.history.ui;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class HistoryDisposeListener implements DisposeListener {

  final CollectionHistoryTab panel;

  HistoryDisposeListener(CollectionHistoryTab panel) {
    this.panel = panel;
  }

  @Override
  public void widgetDisposed(DisposeEvent event) {
    // The work runs asynchronously on the common fork-join pool, so disposal does not wait for the
    // stops. Each step is skipped when its field is null or nothing is running.
    CompletableFuture.runAsync(() -> {
      if (panel.restoreOperation != null && !panel.restoreOperation.isIdle()) {
        panel.restoreOperation.stop();
      }
      if (panel.documentsPanel != null && panel.documentsPanel.hasActiveRequest()) {
        panel.documentsPanel.cancelActiveRequest();
      }
      if (panel.conflictPanel != null && panel.conflictPanel.hasActiveRequest()) {
        panel.conflictPanel.cancelActiveRequest();
      }
    });
  }

}
