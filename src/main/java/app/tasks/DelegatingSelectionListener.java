/*
 * Passes the selection event to the tool action's current handler. The handler is looked up on
 * each click, and a click does nothing while none is set.
 */
package app.tasks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.tasks.editor.ToolAction;

class DelegatingSelectionListener extends SelectionAdapter {

  final ToolAction holder;
  final TaskEditorToolBar owner;

  DelegatingSelectionListener(TaskEditorToolBar toolBar, ToolAction action) {
    owner = toolBar;
    holder = action;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (holder.getHandler() != null)
      holder.getHandler().accept(e);
  }
  
}
