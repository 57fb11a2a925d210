/*
 * Inline name editing for the task tree. Only task folders can be renamed, through the task
 * manager, and the tree is refreshed after a successful rename.
 */
package app.tasks;

import java.io.IOException;

import org.eclipse.jface.viewers.TreeViewer;

import app.eldanex.gui.AppWindow;
import app.task.TaskFolder;
import app.task.TaskHandle;
import app.task.TaskManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.EditingSupportBase;

class FolderNameEditor extends EditingSupportBase {

  final TasksTabPanel owner;

  FolderNameEditor(TasksTabPanel treeOwner, TreeViewer viewer) {
    super(viewer);
    owner = treeOwner;
  }

  @Override
  protected Object getValue(Object element) {
    // Elements that are not task handles show an empty string.
    if (element instanceof TaskHandle)
      return ((TaskHandle) element).getName();
    else
      return "";
  }

  @Override
  protected void setValue(Object element, Object value) {
    TaskHandle node = (TaskHandle) element;
    String newName = (String) value;
    // Elements that are not folders, and blank names such as "   ", return without renaming or
    // refreshing.
    if (!(node instanceof TaskFolder))
      return;
    if (newName.isBlank())
      return;
    try {
      TaskManager.getInstance().rename(node, newName);
    } catch (IOException fmt) {
      MessageDialogs.showError(AppWindow.getShell(), "Folder name exists", fmt.getMessage());
      return;
    }
    owner.tree.refresh();
  }

  @Override
  protected boolean canEdit(Object element) {
    TaskHandle info=(TaskHandle)element;
    // Whether a row can be edited is decided by the handle itself.
    return info.isEditable();
  }
  
}
