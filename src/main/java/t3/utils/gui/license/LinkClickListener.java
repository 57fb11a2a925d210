/*
 * Handles clicks on links in a card's description by passing the Link widget to
 * UiThread.onLinkSelected, ignoring the event itself.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;

import t3.utils.swt.UiThread;

class LinkClickListener extends SelectionAdapter {

  final LicenseNoticePanel panel;
  final Link link;

  LinkClickListener(LicenseNoticePanel panel, Link link) {
    this.panel = panel;
    this.link = link;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    UiThread.onLinkSelected(link);
  }
}
