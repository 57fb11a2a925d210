package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Forwards the selection event to the owner, then notifies it that the selection was handled. */
class ChainedSelectionListener extends SelectionAdapter {

  final SelectionTarget owner;

  ChainedSelectionListener(SelectionTarget owner) {
    super();
    this.owner = owner;

  }

  @Override
  public void widgetSelected(SelectionEvent selectionevent) {
    // onSelect always runs before afterSelect.
    owner.onSelect(selectionevent);
    owner.afterSelect();
  }
}
