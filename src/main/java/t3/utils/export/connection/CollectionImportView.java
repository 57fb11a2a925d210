package t3.utils.export.connection;

import app.task.TaskContext;
import app.tasks.TaskTabView;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

/**
 * The tab of a saved collection import: where it reads from and its units; runs the import.
 */
public class CollectionImportView extends TaskTabView {

    private final String sourcePath;

    private CollectionImportView(TabFolder folder, ContentTabItem tabItem, TaskContext task, String sourcePath) {
        super(folder, tabItem, task);
        this.sourcePath = sourcePath;
        load();
    }

    public static CollectionImportView create(TabFolder folder, ContentTabItem tabItem, TaskContext task, String sourcePath) {
        return new CollectionImportView(folder, tabItem, task, sourcePath);
    }

    @Override
    protected String settings() {
        return "Source: " + (sourcePath == null ? "the collections of the units" : sourcePath);
    }
}
