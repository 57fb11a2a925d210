package t3.tasks;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.task.TaskHandle;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * The questions asked before tasks are deleted or renamed.
 */
public final class TaskDialogs {

    private TaskDialogs() {
    }

    /**
     * Asks whether to delete the given tasks; folders are deleted with their contents.
     *
     * @return {@code true} if the user confirmed
     */
    public static boolean confirmTasks(List<TaskHandle> tasks, Shell shell) {
        // A single item is named as a folder or task. More items, or none, show only a count ("0
        // tasks" for an empty list).
        String what = tasks.size() == 1
                ? (tasks.get(0).isFolder() ? "the folder '" : "the task '") + tasks.get(0).getName() + "'"
                : tasks.size() + " tasks";
        // The warning is added when any selected item is a folder.
        boolean folders = tasks.stream().anyMatch(TaskHandle::isFolder);
        return MessageDialogs.confirm(shell, "Confirm Delete",
                "Are you sure you want to delete " + what + "?"
                        + (folders ? "\n\nEverything in the folder is deleted too." : ""),
                "Delete");
    }

    /**
     * Asks for a new name of the given task.
     *
     * @return The trimmed new name, {@code null} if the user cancelled
     */
    public static String promptTaskName(TaskHandle task, Shell shell) {
        InputDialog dialog = new InputDialog(shell, "Rename", "New name:", task.getName(),
                text -> text == null || text.isBlank() ? "The name must not be empty." : null);
        return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
    }
}
