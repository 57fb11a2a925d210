/*
 * Selection listener that reaches through its ContextMenuListener owner to that listener's own
 * owner and asks it to open the current selection whenever the item is selected.
 */
package t3.eldanex.gui.intellishell.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Opens the current selection when the item is selected. */
class OpenSelectionListener extends SelectionAdapter {

  final ContextMenuListener owner;

  OpenSelectionListener(ContextMenuListener owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent selectionevent) {
    owner.owner.openSelection();
  }
}
