package app.tasks;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TaskEvents;
import app.task.TaskFolder;
import app.task.TaskHandle;
import app.task.TaskManager;
import app.task.TaskTable;
import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * The Tasks tab's view: a toolbar (run, edit, reload, expand, collapse, sort) over the table of
 * saved tasks and task folders.
 */
public class TaskTreeView extends Composite implements ActionCallback {

    private final TaskTable table;
    private final ToolBar toolBar;
    private LocalTasksTab state;

    private TaskTreeView(Composite parent) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        addTool(toolBar, IconKey.TasksRun, "Run the selected task", new RunTaskListener(this));
        addTool(toolBar, IconKey.TasksEdit, "Edit the selected task (" + ActionId.TASKS_EDIT_TASK.formatFirstKeyCombination() + ")",
                SelectionListener.widgetSelectedAdapter(e -> edit()));
        addTool(toolBar, IconKey.Refresh, "Reload the tasks", new ReloadTreeSelectionListener(this));
        addTool(toolBar, IconKey.ExpandDown, "Expand all folders", new ExpandTreeSelectionListener(this));
        addTool(toolBar, IconKey.CollapseUp, "Collapse all folders", new CollapseTreeSelectionListener(this));
        addTool(toolBar, IconKey.SortAscending, "Sort by name", new SortSelectionListener(this));
        addTool(toolBar, IconKey.TasksAdd, "Add a task folder", new CreateSelectionListener(this));
        addTool(toolBar, IconKey.TasksRemove, "Remove the selected tasks and folders", new DeleteSelectionListener(this));
        addTool(toolBar, IconKey.TasksSchedule, "Schedule the selected task",
                SelectionListener.widgetSelectedAdapter(e -> schedule(true)));
        addTool(toolBar, IconKey.TasksUnschedule, "Remove the selected task's schedule",
                SelectionListener.widgetSelectedAdapter(e -> schedule(false)));

        table = new TaskTable(this);
        table.getViewer().getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.getViewer().addDoubleClickListener(e -> edit());
        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.bindCommand(ActionId.TASKS_EDIT_TASK).onTrigger(this::edit);
        shortcuts.bindCommand(ActionId.TASKS_RENAME_TASK).onTrigger(() -> table.getSelectedTasks().stream().limit(1)
                .forEach(task -> table.getViewer().editElement(task, 0)));
        ShortcutListeners.attachToControl(table.getViewer().getTree(), shortcuts);
    }

    /**
     * The view in the given tasks panel.
     */
    public static TaskTreeView create(Composite parent) {
        return new TaskTreeView(parent);
    }

    /**
     * The view restored from a saved tab state, in the parent that the context names.
     */
    public TaskTreeView(LocalTasksTab state, TabContext context) {
        this((Composite) context.getParameter("parent"));
        this.state = state;
    }

    private static void addTool(ToolBar toolBar, IconKey icon, String tip, SelectionListener listener) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconManager.getIcon(icon));
        item.setToolTipText(tip);
        item.addSelectionListener(listener);
    }

    /** Adds an action of the panel around the view to the toolbar. */
    void addAction(IconKey icon, String tip, SelectionListener listener) {
        addTool(toolBar, icon, tip, listener);
    }

    /**
     * Aborts the IntelliShell scripts that tasks are running now; the script being run stops and
     * the task's remaining scripts are skipped.
     */
    public void abort() {
        AppWindow.getInstance().getMongoDbApp().getImporter().cancel();
    }

    /**
     * Shows a report of the selected task: its kind, what it does, its schedule and whether it ran
     * in this session.
     */
    public void showReport() {
        List selected = table.getSelectedTasks();
        if (selected.size() != 1 || ((TaskHandle) selected.get(0)).isFolder()) {
            MessageDialogs.showInfo(getShell(), "Task Report", "Select a task to see its report.");
            return;
        }
        TaskHandle task = (TaskHandle) selected.get(0);
        Instant next = task.getScheduledTime();
        MessageDialogs.showInfo(getShell(), "Task Report: " + task.getName(),
                "Kind: " + task.getType().getDescription()
                        + "\n\n" + task.describe()
                        + "\n\nSchedule: " + (task.isUnscheduled() ? "none" : "next run " + next)
                        + "\nRan in this session: " + (task.hasResultView() ? "yes" : "no"));
    }

    /**
     * Shows a newly saved task and selects it.
     */
    public void addNode(TaskHandle task) {
        table.getViewer().refresh();
        table.getViewer().setSelection(new StructuredSelection(task), true);
    }

    /**
     * Reads the tasks again and shows them.
     */
    public void reloadTree() {
        table.getViewer().setInput(app.task.TaskManager.getInstance());
    }

    /**
     * Updates the rows, e.g. the next run times.
     */
    public void refresh() {
        if (!isDisposed()) {
            table.getViewer().refresh(true);
        }
    }

    public void expand() {
        table.getViewer().expandAll();
    }

    public void collapse() {
        table.getViewer().collapseAll();
    }

    /**
     * Switches between the name order and the saved order.
     */
    public void sort() {
        table.setSorted(!table.isSorted());
        table.getViewer().refresh();
    }

    /**
     * Runs the selected task after the user confirmed.
     */
    public void run() {
        List selected = table.getSelectedTasks();
        if (selected.size() != 1 || ((TaskHandle) selected.get(0)).isFolder()) {
            return;
        }
        TaskHandle task = (TaskHandle) selected.get(0);
        task.prepare(getShell());
        if (!task.isExecutable()) {
            Logger.warn("Task " + task.getName() + " is not ready to run");
            return;
        }
        if (task.confirmExecution(getShell())) {
            task.execute(false);
        }
    }

    /**
     * Opens the selected task in its editor, as the My Resources tree does (behind the licence's
     * Tasks feature); a folder only expands or collapses.
     */
    public void edit() {
        List selected = table.getSelectedTasks();
        if (selected.size() != 1) {
            return;
        }
        TaskHandle task = (TaskHandle) selected.get(0);
        if (task.isFolder()) {
            table.getViewer().setExpandedState(task, !table.getViewer().getExpandedState(task));
        } else if (AppInfo.isAvailable(getShell(), AppFeature.TASKS) && task.isOpenable()) {
            task.showIn(AppWindow.getInstance().getDocumentTabs());
        }
    }

    /**
     * Adds a task folder, named by the user, in the selected folder (or beside the selected task).
     */
    public void createItem() {
        InputDialog dialog = new InputDialog(getShell(), "Add Folder", "Folder name:", "New folder",
                text -> text.isBlank() ? "The name must not be empty." : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        List selected = table.getSelectedTasks();
        TaskHandle folder = new TaskFolder(dialog.getValue().trim());
        if (selected.size() == 1) {
            TaskHandle at = (TaskHandle) selected.get(0);
            folder.setFolderId(at.isFolder() ? at.getId() : at.getFolderId());
        }
        if (!TaskManager.getInstance().save(folder)) {
            MessageDialogs.showError(getShell(), "Add Folder", "The folder could not be saved.");
            return;
        }
        addNode(folder);
    }

    /**
     * Removes the selected tasks and folders, a folder with all it holds, after the user agreed.
     */
    public void deleteItem() {
        List selected = table.getSelectedTasks();
        if (selected.isEmpty() || !MessageDialogs.confirm(getShell(), "Remove",
                "Remove " + (selected.size() == 1 ? "'" + ((TaskHandle) selected.get(0)).getName() + "'"
                        : selected.size() + " tasks and folders") + "? A folder is removed with all it holds.")) {
            return;
        }
        for (Object task : selected) {
            // A task open in its editor: the editor's changes would be lost with it.
            if (TaskEvents.getInstance().isOpen((TaskHandle) task)) {
                ConfirmDialog discard = new ConfirmDialog(getShell(), "Remove",
                        "'" + ((TaskHandle) task).getName() + "' is open in an editor. Discard the editor and continue?");
                discard.open();
                if (discard.getSelectedAction() != ContinueAction.DiscardAndContinue) {
                    refresh();
                    return;
                }
                TaskEvents.getInstance().closeTab((TaskHandle) task);
            }
            TaskManager.getInstance().delete((TaskHandle) task);
        }
        refresh();
    }

    /**
     * Opens the schedule editor of the selected task, or removes its schedule.
     */
    public void schedule(boolean edit) {
        List selected = table.getSelectedTasks();
        if (selected.size() != 1 || ((TaskHandle) selected.get(0)).isFolder()) {
            return;
        }
        TaskHandle task = (TaskHandle) selected.get(0);
        if (edit) {
            ScheduleEditorDialog.edit(getShell(), task);
        } else if (!task.isUnscheduled()) {
            task.setSchedule(null);
            TaskManager.getInstance().save(task);
        }
        refresh();
    }

    /**
     * @return The IDs of the expanded folders
     */
    public List<String> getExpandedFolderIds() {
        List<String> ids = new ArrayList<>();
        for (Object o : table.getViewer().getExpandedElements()) {
            ids.add(((TaskHandle) o).getKey());
        }
        return ids;
    }

    public TaskTable getTable() {
        return table;
    }

    @Override
    public LocalTasksTab getState() {
        return state;
    }
}
