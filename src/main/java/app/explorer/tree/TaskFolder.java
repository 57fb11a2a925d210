/*
 * A folder node listing top-level tasks as TaskItem children, reloaded on each refresh. Under my
 * resources it asks the task manager for the children of the null parent; anywhere else it stays
 * empty. Its label counts the loaded items, so it shows the latest refresh, for example "My tasks
 * (3)", and "(0)" before any refresh.
 */
package app.explorer.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.task.TaskHandle;
import app.task.TaskManager;
import t3.utils.gui.icons.IconKey;

// I.. /////////////// TaskFolder ////////////////

public class TaskFolder extends ConnectionSubtree implements Visitable {

    // tasks loaded in this folder
    protected final Map taskItems = new LinkedHashMap<>();

    public TaskFolder(ConnectionRoot root) {
        super(root);
    }

    private List<TaskHandle> loadTasks() {
        if (isInMyResources()) {
            return TaskManager.getInstance().childrenOf(null);
        } else {
            // shared with me
            return Collections.emptyList();
        }
    }

    @Override
    public void refresh() {
        // Clearing first keeps only the latest load. The linked map keeps the manager's order, and
        // a task returned twice keeps one item in its first position.
        taskItems.clear();
        loadTasks().forEach((task) -> taskItems.put(task, new TaskItem(task, this)));
    }

    @Override
    public String getName() {
        return (isInMyResources() ? "My" : "Shared") + " tasks (" + taskItems.size() + ")";
    }

    @Override
    public IconKey getIcon() {
        return IconKey.FolderTasks;
    }

    @Override
    public Collection getChildNodes() {
        return taskItems.values();
    }

    @Override
    public boolean acceptsChild(TreeNode node) {
        // Only task items may be placed in this folder.
        return node instanceof TaskItem;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

}
