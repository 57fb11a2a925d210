/*
 * Sorts the given task tree view on every selection. The event details are not used.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SortSelectionListener extends SelectionAdapter {

  final TaskTreeView tree;

  SortSelectionListener(TaskTreeView treeView) {
    tree = treeView;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    tree.sort();
  }
  
}
