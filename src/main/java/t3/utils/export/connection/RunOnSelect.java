/*
 * Selection adapter that calls run() on its ActionHandler each time the widget it listens to is
 * selected.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunOnSelect extends SelectionAdapter {

  final ActionHandler owner;

  RunOnSelect(ActionHandler owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.run();
  }
}
