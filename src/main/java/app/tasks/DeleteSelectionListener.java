/*
 * Asks the task tree view to delete its item on every selection. The event details are not used.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteSelectionListener extends SelectionAdapter {

  final TaskTreeView presenter;

  DeleteSelectionListener(TaskTreeView taskPresenter) {
    presenter = taskPresenter;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    presenter.deleteItem();
  }
  
}
