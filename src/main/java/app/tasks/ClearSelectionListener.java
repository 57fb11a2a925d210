package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {

  final ToolBar2 owner;

  ClearSelectionListener(ToolBar2 dropdownSelectionListener) {
    owner = dropdownSelectionListener;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // owner.task is read on each click, so the current task is cleared.
    owner.taskContainer.clear();
  }
  
}
