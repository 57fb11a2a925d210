/*
 * Selection listener for an execute button that asks the owning script editor to run its current
 * content.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteActionListener extends SelectionAdapter {

  final ScriptEditor owner;

  ExecuteActionListener(ScriptEditor owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent se) {
    owner.getEditor().execute();
  }

}
