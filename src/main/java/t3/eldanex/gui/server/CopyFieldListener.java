/*
 * Copies the selected field by calling tab.copy with CopyTarget.FIELD; fillContextMenu attaches it
 * to Copy Field for a single-field selection.
 */
package t3.eldanex.gui.server;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.CopyTarget;

class CopyFieldListener extends SelectionAdapter {

  final AbstractDocumentsTab tab;

  CopyFieldListener(AbstractDocumentsTab tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    tab.copy(CopyTarget.FIELD);
  }
}
