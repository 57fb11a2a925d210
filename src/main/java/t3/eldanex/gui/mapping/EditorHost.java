package t3.eldanex.gui.mapping;

import app.task.MigrationFromSqlTask;
import app.tasks.TaskTabView;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

/**
 * The tab of a saved SQL to MongoDB migration: the SQL database read and the tables it copies
 * into collections; runs the migration.
 */
public class EditorHost extends TaskTabView {

    private final String databaseName;

    private EditorHost(TabFolder folder, ContentTabItem tabItem, String databaseName, MigrationFromSqlTask task) {
        super(folder, tabItem, task);
        this.databaseName = databaseName;
        load();
    }

    public static EditorHost create(TabFolder folder, ContentTabItem tabItem, String databaseName, MigrationFromSqlTask task) {
        return new EditorHost(folder, tabItem, databaseName, task);
    }

    @Override
    protected String settings() {
        return "SQL database: " + (databaseName == null ? "unknown (its connection is gone)" : databaseName);
    }
}
