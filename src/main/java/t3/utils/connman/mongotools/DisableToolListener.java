/*
 * Selection handler for the bundled radio button; choosing it greys out the custom path field and
 * its file picker.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableToolListener extends SelectionAdapter {
  final ToolSelectionGroup owner;

  DisableToolListener(ToolSelectionGroup owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.setCustomEnabled(false);
  }
}
