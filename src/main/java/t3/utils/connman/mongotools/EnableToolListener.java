/*
 * Selection handler for the custom-path radio button; choosing it enables the path text field and
 * the file picker toolbar.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableToolListener extends SelectionAdapter {
  final ToolSelectionGroup owner;

  EnableToolListener(ToolSelectionGroup owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.setCustomEnabled(true);
  }
}
