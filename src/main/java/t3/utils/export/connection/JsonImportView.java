package t3.utils.export.connection;

import app.task.JsonImportTask;
import app.tasks.TaskTabView;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

/**
 * The tab of a saved JSON import: the JSON file it reads and its units; runs the import.
 */
public class JsonImportView extends TaskTabView {

    private final String sourcePath;

    private JsonImportView(TabFolder folder, ContentTabItem tabItem, JsonImportTask task, String sourcePath) {
        super(folder, tabItem, task);
        this.sourcePath = sourcePath;
        load();
    }

    public static JsonImportView create(TabFolder folder, ContentTabItem tabItem, JsonImportTask task, String sourcePath) {
        return new JsonImportView(folder, tabItem, task, sourcePath);
    }

    @Override
    protected String settings() {
        return "JSON file: " + (sourcePath == null ? "not chosen" : sourcePath);
    }
}
