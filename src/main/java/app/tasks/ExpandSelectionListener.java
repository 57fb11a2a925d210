/*
 * Forwards a selection to the host panel's task tree, telling it to expand. The event itself is
 * not read.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandSelectionListener extends SelectionAdapter {

  final TasksTabPanel host;

  ExpandSelectionListener(TasksTabPanel taskTree) {
    host = taskTree;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    host.tree.expand();
  }
  
}
