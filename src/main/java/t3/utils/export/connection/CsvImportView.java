package t3.utils.export.connection;

import app.task.CsvImportTask;
import app.tasks.TaskTabView;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

/**
 * The tab of a saved CSV import: the CSV file it reads and its units; runs the import.
 */
public class CsvImportView extends TaskTabView {

    private final String sourcePath;

    private CsvImportView(TabFolder folder, ContentTabItem tabItem, CsvImportTask task, String sourcePath) {
        super(folder, tabItem, task);
        this.sourcePath = sourcePath;
        load();
    }

    public static CsvImportView create(TabFolder folder, ContentTabItem tabItem, CsvImportTask task, String sourcePath) {
        return new CsvImportView(folder, tabItem, task, sourcePath);
    }

    @Override
    protected String settings() {
        return "CSV file: " + (sourcePath == null ? "not chosen" : sourcePath);
    }
}
