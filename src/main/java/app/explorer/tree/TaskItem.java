/*
 * A tree node wrapping one task handle, which supplies its name, icon and folder status. Children
 * are rebuilt as new wrappers on every call by asking the task manager for the handle's children.
 * Equality combines the task with the parent node, so rebuilt wrappers of the same task under the
 * same parent match earlier ones.
 */
package app.explorer.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import app.task.TaskHandle;
import app.task.TaskManager;
import t3.utils.gui.icons.IconKey;

public class TaskItem extends TreeNode implements Visitable {
    private final TaskHandle task;

    public TaskItem(TaskHandle task, TreeNode parent) {
        super(parent);
        this.task = task;
    }

    public String getKey() {
        return getTask().getKey();
    }

    public TaskHandle getTask() {
        return task;
    }

    @Override
    public void refresh() {}

    @Override
    public String getName() {
        return task.getName();
    }

    @Override
    public IconKey getIcon() {
        return task.getIcon();
    }

    @Override
    public Collection getChildNodes() {
        if (task.isFolder()) {
            // Non-folder tasks skip the lookup. A folder gets fresh TaskItem wrappers with this
            // item as their parent.
            return TaskManager.getInstance().childrenOf(task.getId()).stream().map(child -> new TaskItem(child, this)).toList();

        }
        return Collections.emptyList();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof TaskItem) {
            TaskItem other = (TaskItem) o;
            // Parents are compared with equals rather than by identity, and the hash uses the same
            // two values.
            return Objects.equals(task, other.task) && getParent().equals(other.getParent());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(task, getParent());
    }

    @Override
    public boolean isFolder() {
        return task.isFolder();
    }

    @Override
    public boolean hasChildren() {
        // Builds the whole child list just to test for emptiness, so this does the same
        // task-manager lookup as getChildNodes.
        return !getChildNodes().isEmpty();
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
