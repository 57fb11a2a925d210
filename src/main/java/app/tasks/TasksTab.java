/*
 * Describes the saved state of a tasks tab: type TasksTab, version 1, a property map handed to the
 * base class, and the ids of the expanded tree folders. createView turns this state into a
 * TasksTabPanel for the given context.
 */
package app.tasks;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class TasksTab extends AbstractQueryBuilder {

    public TasksTab() {
    }

    public TasksTab(final Map properties) {
        super(properties);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "TasksTab";
    }

    /**
     * Keeps which folders of the tasks tree are expanded.
     */
    public void setTree(final TaskTreeView tree) {
        // A null tree passes null to put for expandedFolders; otherwise the tree's current
        // expanded folder ids are stored.
        put("expandedFolders", tree == null ? null : tree.getExpandedFolderIds());
    }

    public TasksTabPanel createTaskView(final TabContext context) {
        return new TasksTabPanel(this, context);
    }

    @Override
    public ActionCallback createView(final TabContext context) {
        return createTaskView(context);
    }
}
