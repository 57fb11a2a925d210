package t3.eldanex.gui.schema;

import app.task.ReschemaTask;
import app.tasks.TaskTabView;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

/**
 * The tab of a saved Reschema: its units.
 */
public class ReschemaView extends TaskTabView {

    private ReschemaTask task;

    private ReschemaView(TabFolder folder, ContentTabItem tabItem, ReschemaTask task) {
        super(folder, tabItem, task);
        this.task = task;
        load();
    }

    public static ReschemaView create(TabFolder folder, ContentTabItem tabItem, ReschemaTask task) {
        return new ReschemaView(folder, tabItem, task);
    }

    @Override
    protected String settings() {
        return task.getUnits().size() + " unit(s)";
    }

    /**
     * Shows the given task's settings.
     */
    public void load(ReschemaTask task) {
        this.task = task;
        setTaskHandle(task);
        load();
    }
}
