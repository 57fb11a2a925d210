/*
 * Forwards a click on a card's action button to that card's action handler, passing the panel
 * itself so the handler can reach its shell.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionButtonListener extends SelectionAdapter {

  final LicenseNoticePanel panel;

  ActionButtonListener(LicenseNoticePanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.notice.action.handler.accept(panel);
  }
}
