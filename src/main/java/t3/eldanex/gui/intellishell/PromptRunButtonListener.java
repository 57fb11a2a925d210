/*
 * Selection listener that runs the owning PromptPanel's prompt each time its widget is selected;
 * the event details are ignored.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Runs the prompt when selected. */
class PromptRunButtonListener extends SelectionAdapter {
  final PromptPanel owner;

  PromptRunButtonListener(PromptPanel owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.run();
  }
}
