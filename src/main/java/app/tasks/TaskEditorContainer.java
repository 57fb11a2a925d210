package app.tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TaskEvents;
import app.task.TaskHandle;
import app.task.TaskManager;
import t3.utils.ar.tabs.TabReferenceHolder;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * The task side of a task editor tab: runs the job being edited, saves it as a task (under its
 * name, or as a new task), and loads another saved task of the same kind. The editor hands in,
 * through {@link TaskEditorBuilder}, how it checks, confirms and builds its task.
 */
public class TaskEditorContainer {

    private UUID taskId;
    private final UUID folderId;
    private String taskName;
    private final ScheduledTask taskType;
    private final Supplier confirmSave;
    private final Supplier saveErrors;
    private final Supplier confirmRun;
    private final Supplier runErrors;
    private Shell shell;
    private final BiFunction taskFactory;
    private final Consumer onSaved;
    private final Runnable onLoaded;
    private final TabReferenceHolder tabReference;
    private final Function closeHandler;
    private final Runnable onRun;
    private final Runnable onSaveJob;

    /**
     * The arguments come in the order of {@link TaskEditorBuilder#build()}; the builder's icon,
     * visibility, selection, menu, dispose and dirty-check settings have no part in a task editor
     * and are not kept.
     */
    public TaskEditorContainer(UUID taskId, UUID folderId, String taskName, ScheduledTask taskType, Supplier confirmSave,
            Supplier saveErrors, Supplier visibleCheck, Supplier iconSupplier, Supplier runErrors,
            Supplier editableCheck, Supplier confirmRun, Shell shell, BiFunction taskFactory, Function menuHandler,
            Consumer onSaved, Runnable onDispose, Runnable onLoaded, Supplier dirtyCheck,
            TabReferenceHolder tabReference, Function closeHandler, Runnable onRun, Runnable onSaveJob,
            Runnable onClose) {
        this.taskId = taskId;
        this.folderId = folderId;
        this.taskName = taskName;
        this.taskType = taskType;
        this.confirmSave = confirmSave;
        this.saveErrors = saveErrors;
        this.confirmRun = confirmRun;
        this.runErrors = runErrors;
        this.shell = shell;
        this.taskFactory = taskFactory;
        this.onSaved = onSaved;
        this.onLoaded = onLoaded;
        this.tabReference = tabReference;
        this.closeHandler = closeHandler;
        this.onRun = onRun;
        this.onSaveJob = onSaveJob;
    }

    public UUID getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /** The name the task is saved under, as the Save task as menu item reads it. */
    public String getFilterText() {
        return taskName;
    }

    public ScheduledTask getTaskType() {
        return taskType;
    }

    /** The shell the editor's dialogs open on, after its tab moved to another window. */
    public void updateShell(Shell shell) {
        this.shell = shell;
    }

    /** Task > Save task: saves the edited task when asked to. */
    public void setEnabled(boolean save) {
        if (save) {
            save(false);
        }
    }

    /**
     * Task > Save task as: saves the edited job as a new task when {@code asNew} is set; a task
     * without name is always saved as a new one. The callback, when given, gets the saved task.
     */
    public void runQuery(boolean asNew, boolean named, Consumer<TaskHandle> afterSave) {
        TaskHandle saved = saveTask(asNew || !named);
        if (saved != null && afterSave != null) {
            afterSave.accept(saved);
        }
    }

    /**
     * Saves the edited job as a task: under its name, or, with {@code asNew} (or no name yet),
     * as a new task whose name the user gives.
     *
     * @return false when the job has errors, the user cancelled or the task could not be written
     */
    public boolean save(boolean asNew) {
        return saveTask(asNew) != null;
    }

    private TaskHandle saveTask(boolean asNew) {
        List errors = errorsOf(saveErrors);
        if (!errors.isEmpty()) {
            showErrors("Failed to Save", errors);
            return null;
        }
        if (confirmSave != null && !Boolean.TRUE.equals(confirmSave.get())) {
            return null;
        }
        String name = taskName;
        boolean newTask = asNew || taskId == null || StringUtils.isBlank(name);
        if (newTask) {
            InputDialog dialog = new InputDialog(dialogShell(), "Save Task", "Task name:",
                    StringUtils.isBlank(name) ? taskType.getDescription() : name,
                    text -> StringUtils.isBlank(text) ? "The name must not be empty." : null);
            if (dialog.open() != Window.OK) {
                return null;
            }
            name = dialog.getValue().trim();
        }
        TaskHandle task = (TaskHandle) taskFactory.apply(name, newTask);
        task.setFolderId(folderId);
        TaskManager manager = TaskManager.getInstance();
        TaskHandle previous = newTask ? null : manager.findTask(taskId, null);
        if (!manager.save(task)) {
            MessageDialogs.showError(dialogShell(), "Failed to Save", "The task '" + name + "' could not be saved.");
            return null;
        }
        if (previous != null && !previous.getId().equals(task.getId())) {
            manager.delete(previous);
        }
        taskId = task.getId();
        taskName = name;
        if (onSaveJob != null) {
            onSaveJob.run();
        }
        if (onSaved != null) {
            onSaved.accept(task);
        }
        AppWindow window = AppWindow.getInstance();
        if (window != null) {
            window.refreshNavigator();
            if (newTask && new TaskSavedDialog(dialogShell()).open() == Window.OK) {
                window.openTasks();
            }
        }
        return task;
    }

    /**
     * Runs the edited job once, after checking it and asking the user; it runs as it is edited,
     * saved or not.
     */
    public void execute() {
        List errors = errorsOf(runErrors);
        if (!errors.isEmpty()) {
            showErrors("Failed to Run", errors);
            return;
        }
        if (confirmRun != null && !Boolean.TRUE.equals(confirmRun.get())) {
            return;
        }
        String name = StringUtils.defaultIfBlank(taskName, taskType.getDescription());
        TaskHandle task = (TaskHandle) taskFactory.apply(name, false);
        Logger.info("Running task '{}'", task.getName());
        task.execute(false);
        if (onRun != null) {
            onRun.run();
        }
    }

    /**
     * Task > Load task: lets the user pick a saved task of the same kind and opens it in its own
     * tab (or focuses the tab that shows it).
     */
    public void load() {
        List<TaskHandle> tasks = new ArrayList<>();
        collectTasks(null, tasks);
        if (tasks.isEmpty()) {
            MessageDialogs.showInfo(dialogShell(), "Load Task", "There are no saved " + taskType.getDescription()
                    + " tasks.");
            return;
        }
        int[] chosen = {-1};
        int button = MessageDialogs.openCustom(dialogShell(), "Load Task", parent -> {
            org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(parent,
                    SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
            tasks.forEach(task -> list.add(task.getName()));
            list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            list.addListener(SWT.Selection, e -> chosen[0] = list.getSelectionIndex());
            return list;
        }, MessageDialog.NONE, new String[] {"Open", "Cancel"}, 0);
        if (button != 0 || chosen[0] < 0) {
            return;
        }
        TaskEvents.getInstance().openTask(null, -1, tasks.get(chosen[0]));
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    /**
     * Task &gt; Clear: detaches the editor from its saved task; the next save asks for a name and
     * writes a new task, the saved one stays as it is.
     */
    public void clear() {
        taskId = null;
        taskName = null;
    }

    /** Closes the editor tab; without {@code discard} the user is asked about unsaved changes. */
    public boolean close(boolean discard) {
        return closeHandler == null || Boolean.TRUE.equals(closeHandler.apply(discard));
    }

    private void collectTasks(UUID folder, List<TaskHandle> into) {
        for (TaskHandle task : TaskManager.getInstance().childrenOf(folder)) {
            if (task.isFolder()) {
                collectTasks(task.getId(), into);
            } else if (task.getType() == taskType) {
                into.add(task);
            }
        }
    }

    private static List errorsOf(Supplier check) {
        Object errors = check == null ? null : check.get();
        return errors == null ? Collections.emptyList() : (List) errors;
    }

    private void showErrors(String title, List errors) {
        MessageDialogs.showError(dialogShell(), title, "You must correct the following issues before proceeding:"
                + System.lineSeparator().repeat(2) + String.join(System.lineSeparator(), errors));
    }

    private Shell dialogShell() {
        if (shell != null && !shell.isDisposed()) {
            return shell;
        }
        if (tabReference != null && tabReference.getTabItem() != null && !tabReference.getTabItem().isDisposed()) {
            return tabReference.getTabItem().getParent().getShell();
        }
        return AppWindow.getShell();
    }
}
