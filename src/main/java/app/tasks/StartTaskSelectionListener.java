package app.tasks;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StartTaskSelectionListener extends SelectionAdapter {

  final AlwaysUpdateListener owner;

  StartTaskSelectionListener(AlwaysUpdateListener dropdownSelectionListener) {
    owner = dropdownSelectionListener;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // The second flag is true only when the task name is neither null nor empty.
    owner.task.start(true, StringUtils.isNotEmpty(owner.task.getName()), null);
  }
  
}
