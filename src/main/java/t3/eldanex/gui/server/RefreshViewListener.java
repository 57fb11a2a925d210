/*
 * Refreshes the tab when Refresh View is chosen. The shown tabs' refresh only starts an
 * asynchronous read, so the debug line does not mean the data has arrived.
 */
package t3.eldanex.gui.server;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class RefreshViewListener extends SelectionAdapter {

  final AbstractDocumentsTab tab;

  RefreshViewListener(AbstractDocumentsTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    tab.refresh();
    Logger.debug("All refreshed");
  }
}
