/*
 * Builds the tasks tab: a panel holding a task tree, with actions for a new task, a report and
 * aborting running tasks. The panel refreshes the tree when the application window fires its
 * refresh callbacks. Most public methods forward to the tree. The panel can save its state into a
 * TasksTab object that holds the tree.
 */
package app.tasks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.task.TaskHandle;
import app.utils.Refreshable;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.ar.tabs.TabContent;
import t3.utils.gui.icons.IconKey;

public class TasksTabPanel extends TabContent implements Refreshable {

  /**
   * Set by layoutPanel during construction, so it is null only before that.
   */
  TaskTreeView tree = null;
  @SuppressWarnings("unused")
  private static final String tabName = "TasksTab";

  public static TasksTabPanel create(Composite parent) {
    TasksTabPanel tab = new TasksTabPanel(parent);
    // initialize runs only after the constructor has laid out the panel.
    tab.initialize();
    return tab;
  }

  public TasksTabPanel(Composite parent) {
    super(parent, SWT.NONE);
    layoutPanel(this);
    // The same Runnable instance is kept so the dispose listener removes exactly what was
    // registered. A second method reference would be a different object.
    final Runnable refresh = this::refreshTree;
    AppWindow.getInstance().addRefreshCallback(refresh);
    addDisposeListener(e -> AppWindow.getInstance().removeRefreshCallback(refresh));
  }

  public TasksTabPanel(TasksTab state, TabContext d) {
    // Expects the parent Composite under the "parent" parameter of the context. restoreState runs
    // after layout and registration.
    this((Composite) d.getParameter("parent"));
    restoreState();
  }

  @Override
  public boolean canClose() {
    // Returns false, so this tab cannot be closed.
    return false;
  }

  public void layoutPanel(Composite parent) {
    parent.setLayoutData(GridDataBuilder.createFill().margins(4,4).grab(true,true).build());
    parent.setLayout(LayoutFactory.createRowLayout().margins(0,0).build());
    tree = TaskTreeView.create(this);
    // The name editor needs the tree's viewer, so it is attached after the tree is created.
    tree.getTable().setNameEditing(new FolderNameEditor(this, tree.getTable().getViewer()));
    tree.addAction(IconKey.Add, "New task", SelectionListener.widgetSelectedAdapter(
        e -> new NewTaskDialog(getShell()).open()));
    tree.addAction(IconKey.Info, "Report of the selected task", new ReportListener(this));
    tree.addAction(IconKey.Cancel, "Abort the running IntelliShell script tasks", new AbortSelectionListener(this));
  }

  /** Selects the task in the list and shows it. */
  public void showTask(TaskHandle task) {
    // The second argument asks the viewer to reveal the selected task.
    tree.getTable().getViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(task), true);
  }

  public void addNode(TaskHandle info) {
    tree.addNode(info);
  }

  public void reloadTree() {
    tree.reloadTree();
  }

  public void refreshTree() {
    tree.refresh();
  }

  @Override
  public void refresh() {
    refreshTree();
  }

  public TaskTreeView getTree() {
    return tree;
  }

  public TasksTab createTabState() {
    TasksTab panelState = new TasksTab();
    panelState.setTree(tree);
    this.fillState(panelState);
    return panelState;
  }

  @Override
  public AbstractQueryBuilder createState() {
    return createTabState();
  }

}
