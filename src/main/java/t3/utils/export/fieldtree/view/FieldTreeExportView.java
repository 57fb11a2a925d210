package t3.utils.export.fieldtree.view;

import app.task.ExportTask;
import app.tasks.TaskTabView;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

/**
 * The tab of a saved export: the folder its files are written to and its units; runs the
 * export.
 */
public class FieldTreeExportView extends TaskTabView {

    private ExportTask task;

    private FieldTreeExportView(TabFolder folder, ContentTabItem tabItem, ExportTask task) {
        super(folder, tabItem, task);
        this.task = task;
        // The task field is set before loading, so the shown settings come from it.
        load();
    }

    public static FieldTreeExportView create(TabFolder folder, ContentTabItem tabItem, ExportTask task) {
        return new FieldTreeExportView(folder, tabItem, task);
    }

    @Override
    protected String settings() {
        // A target folder that was never chosen shows as "not chosen".
        return "Target folder: " + (task.getTargetFolder() == null ? "not chosen" : task.getTargetFolder());
    }

    /**
     * Shows the given task's settings.
     */
    public void setTask(ExportTask task) {
        this.task = task;
        // The base view's handle and this field are both replaced before reloading, so they show
        // the same task.
        setTaskHandle(task);
        load();
    }
}
