/*
 * Forwards a selection on its widget to the host panel's task tree, telling that tree to abort;
 * the event itself is not read.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AbortSelectionListener extends SelectionAdapter {

  final TasksTabPanel host;

  AbortSelectionListener(TasksTabPanel taskTree) {
    host = taskTree;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    host.tree.abort();
  }
  
}
