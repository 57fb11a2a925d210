/*
 * Calls the tab's copySelectedDocuments on selection; fillContextMenu attaches it to Copy Selected
 * Documents when several documents are selected.
 */
package t3.eldanex.gui.server;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyDocumentsListener extends SelectionAdapter {

  final AbstractDocumentsTab tab;

  CopyDocumentsListener(AbstractDocumentsTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    tab.copySelectedDocuments();
  }
}
