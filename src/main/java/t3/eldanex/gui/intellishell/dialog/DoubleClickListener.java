/*
 * Mouse listener that, on every double click, asks the owning IntelliShellScriptTab to open its
 * item; single clicks and the event details are ignored.
 */
package t3.eldanex.gui.intellishell.dialog;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** Opens the item on double click. */
class DoubleClickListener extends MouseAdapter {

  final IntelliShellScriptTab owner;

  DoubleClickListener(IntelliShellScriptTab owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent mouseevent) {
    owner.openItem();
  }
}
