/*
 * Collapses the given task tree view on every selection. The event itself is not read.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseTreeSelectionListener extends SelectionAdapter {

  final TaskTreeView tree;

  CollapseTreeSelectionListener(TaskTreeView treeView) {
    tree = treeView;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    tree.collapse();
  }
  
}
