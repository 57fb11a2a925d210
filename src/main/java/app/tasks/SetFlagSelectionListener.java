package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SetFlagSelectionListener extends SelectionAdapter {

  final ToolBar2 owner;

  SetFlagSelectionListener(ToolBar2 dropdownSelectionListener) {
    owner = dropdownSelectionListener;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // Any selection marks the owner's current task active; event details are not read.
    owner.taskContainer.setEnabled(true);
  }
  
}
