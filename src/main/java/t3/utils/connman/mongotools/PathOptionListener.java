package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * PATH radio: selecting it greys out the custom path field and its file picker.
 */
class PathOptionListener extends SelectionAdapter {
  final ToolSelectionGroup owner;

  PathOptionListener(ToolSelectionGroup owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.setCustomEnabled(false);
  }
}
