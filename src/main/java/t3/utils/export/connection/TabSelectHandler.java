/*
 * Selection adapter that applies the stored TabAction to the stored TabPage on each selection
 * event. Both are final and fixed when the adapter is constructed.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.TabPage;

class TabSelectHandler extends SelectionAdapter {

  final TabPage tabPage;

  final TabAction tabAction;

  TabSelectHandler(TabAction tabAction, TabPage tabPage) {
    this.tabAction = tabAction;
    this.tabPage = tabPage;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tabAction.apply(tabPage);
  }
}
