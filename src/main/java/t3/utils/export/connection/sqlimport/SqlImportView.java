package t3.utils.export.connection.sqlimport;

import app.task.SqlImportTask;
import app.tasks.TaskTabView;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

/**
 * The tab of a saved SQL file import: the SQL file it reads and its units; runs the import.
 */
public class SqlImportView extends TaskTabView {

    /**
     * Final, because this tab has no chooser, so the file stays the one the tab was opened with.
     */
    private final String sourcePath;

    private SqlImportView(TabFolder folder, ContentTabItem tabItem, String sourcePath, SqlImportTask task) {
        super(folder, tabItem, task);
        this.sourcePath = sourcePath;
        load();
    }

    public static SqlImportView create(TabFolder folder, ContentTabItem tabItem, String sourcePath, SqlImportTask task) {
        return new SqlImportView(folder, tabItem, sourcePath, task);
    }

    @Override
    protected String settings() {
        // A null path shows "not chosen" rather than the job's path.
        return "SQL file: " + (sourcePath == null ? "not chosen" : sourcePath);
    }
}
