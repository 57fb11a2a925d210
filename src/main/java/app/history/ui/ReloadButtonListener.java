/*
 * Handles the history tab's reload button. It reloads when the tab has no connection or the
 * connection has no document data. Otherwise it tells the user that history is unavailable for
 * shared connections.
 */
package app.history.ui;

import java.util.concurrent.TimeoutException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.secure.store.StoreException;
import t3.utils.gui.dialogs.MessageDialogs;

class ReloadButtonListener extends SelectionAdapter {

  final CollectionHistoryTab panel;

  ReloadButtonListener(CollectionHistoryTab panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Disabled first so repeated clicks cannot start another reload while one is pending. Only the
    // failure path below turns it back on.
    panel.reloadButton.setEnabled(false);
    try {
      if (panel.connection2 == null
          || !CollectionHistoryUtils.hasDocumentData(panel.connection2.getId())) {
        panel.reload();
      } else {
        MessageDialogs.showMessage(panel.getShell(), "Collection History tab",
            "Collection History is not available for shared connections.");
      }
    } catch (TimeoutException | StoreException | IllegalStateException e1) {
      // After a timeout, store error or illegal state, the button is re-enabled so the user can
      // retry, and the exception text is appended to the message.
      panel.reloadButton.setEnabled(true);
      MessageDialogs.showMessage(panel.getShell(), "Collection History tab",
          "We can not open Collection History tab for this collection at the moment, please try to open it in a few moments.\n"
              + e1.getMessage());
    }
  }

}
