/*
 * Asks the task tree view to create an item on every selection. The event details are not used.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateSelectionListener extends SelectionAdapter {

  final TaskTreeView presenter;

  CreateSelectionListener(TaskTreeView taskPresenter) {
    presenter = taskPresenter;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    presenter.createItem();
  }
  
}
