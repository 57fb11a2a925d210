package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {

  final TaskTreeView tree;

  ActionSelectionListener(TaskTreeView treeView) {
    tree = treeView;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Any selection collapses the tree view; the event details are not used.
    tree.collapse();
  }
  
}
