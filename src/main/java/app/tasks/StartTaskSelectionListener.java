/*
 * Starts the task container's query. The second argument is true only when the container's task
 * name is neither null nor empty.
 */
package app.tasks;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StartTaskSelectionListener extends SelectionAdapter {

  final TaskEditorToolBar owner;

  StartTaskSelectionListener(TaskEditorToolBar toolBar) {
    owner = toolBar;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.taskContainer.runQuery(true, StringUtils.isNotEmpty(owner.taskContainer.getTaskName()), null);
  }
  
}
