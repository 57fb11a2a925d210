/*
 * Selection listener that forwards the selection event's text to the owner PageReporter's
 * selectionHandler.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Passes the selected text to the owner's handler. */
class TextSelectionListener extends SelectionAdapter {

  final PageReporter owner;

  TextSelectionListener(PageReporter owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent selectionevent) {
    // The 1/0 flag is compared with 0, so the handler runs only when it is non-null; with no
    // handler the selection is dropped.
    if (0 != ((owner.selectionHandler != null) ? 1 : 0)) {
      owner.selectionHandler.accept(selectionevent.text);
    }
  }
}
