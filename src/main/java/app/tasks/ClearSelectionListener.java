package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionListener extends SelectionAdapter {

  final AlwaysUpdateListener owner;

  ClearSelectionListener(AlwaysUpdateListener dropdownSelectionListener) {
    owner = dropdownSelectionListener;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // owner.task is read on each click, so the current task is cleared.
    owner.task.clear();
  }
  
}
