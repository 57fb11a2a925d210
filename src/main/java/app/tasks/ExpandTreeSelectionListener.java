/*
 * Expands the given task tree view on every selection. The event details are not used.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExpandTreeSelectionListener extends SelectionAdapter {

  final TaskTreeView tree;

  ExpandTreeSelectionListener(TaskTreeView treeView) {
    tree = treeView;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tree.expand();
  }
  
}
