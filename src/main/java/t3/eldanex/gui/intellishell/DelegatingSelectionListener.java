/*
 * SWT selection listener that, on each widget selection, asks the editor held by its
 * EditorMenuListener owner to run the statement at the cursor; the event itself is not read.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Delegates the selection to the owner's editor. */
class DelegatingSelectionListener extends SelectionAdapter {

  final EditorMenuListener owner;

  DelegatingSelectionListener(EditorMenuListener owner) {
    super();
    this.owner = owner;

  }

  @Override
  public void widgetSelected(SelectionEvent selectionevent) {
    owner.editor.runStatementAtCursor();
  }
}
