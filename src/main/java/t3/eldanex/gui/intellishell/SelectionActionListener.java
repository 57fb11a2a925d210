/*
 * Selection listener that, on each selection, fetches the owning ScriptEditor's inner editor and
 * calls its performAction; the event is not used.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Forwards the selection to the owner's editor. */
class SelectionActionListener extends SelectionAdapter {

  final ScriptEditor owner;

  SelectionActionListener(ScriptEditor owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent selectionevent) {
    owner.getEditor().performAction();
  }
}
