/*
 * Selection listener that calls runScript on the target ScriptEditor whenever its widget is
 * selected, ignoring the event details.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Runs the script when selected. */
class RunScriptListener extends SelectionAdapter {
  final ScriptEditor target;

  RunScriptListener(ScriptEditor target) {
    this.target = target;

  }

  @Override
  public void widgetSelected(SelectionEvent selectionevent) {
    target.runScript();
  }
}
