/*
 * Copies the selected value by calling tab.copy with CopyTarget.VALUE; fillContextMenu attaches it
 * to Copy Value for a single-field selection.
 */
package t3.eldanex.gui.server;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.CopyTarget;

class CopyValueListener extends SelectionAdapter {

  final AbstractDocumentsTab tab;

  CopyValueListener(AbstractDocumentsTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    tab.copy(CopyTarget.VALUE);
  }
}
