package t3.utils.export.connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** A selection adapter, invokes activate() on its owner */
class ShowOnSelect extends SelectionAdapter {

  /**
   * The owner whose activate() runs on selection.
   */
  final ImportNodeOwner owner;

  ShowOnSelect(ImportNodeOwner owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.activate();
  }
}
