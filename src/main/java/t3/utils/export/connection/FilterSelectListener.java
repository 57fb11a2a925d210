package t3.utils.export.connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Stores the checkbox state in the owner and refreshes it */
class FilterSelectListener extends SelectionAdapter {

  final SourceView owner;

  FilterSelectListener(SourceView owner) {
    this.owner = owner;
  }

  /**
   * Copies the checkbox state before refresh() so the refresh sees the new value.
   */
  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.checked = owner.checkbox.getSelection();
    owner.refresh();
  }
}
