package app.task;

import java.util.Map;

import app.tasks.ScheduledTask;
import t3.utils.event.handler.TaskEventHandler;
import t3.utils.state.AbstractQueryBuilder;

/**
 * A folder in the task tree; it holds tasks and other folders and runs nothing.
 */
public class TaskFolder extends TaskHandle {

    public TaskFolder(String name) {
        super(name);
    }

    TaskFolder(Map map) {
        super(map);
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.FOLDER;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    /**
     * Running a folder does nothing and never marks it executed.
     */
    @Override
    public void execute(boolean appendResults) {
    }

    /**
     * Folders are never handed to a handler.
     */
    @Override
    public void accept(TaskEventHandler handler) {
    }

    @Override
    public String describe() {
        return "Folder " + getName();
    }

    @Override
    public TaskHandle copy() {
        TaskFolder copy = new TaskFolder(getName());
        // Unlike a task's copy, a folder's copy stays in the same parent folder. Its contents are
        // not copied.
        copy.setFolderId(getFolderId());
        return copy;
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        // Folders have no editor tab, so callers get null.
        return null;
    }
}
