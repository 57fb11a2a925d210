package t3.utils.export.connection;

import app.task.BsonFolderImportTask;
import app.tasks.TaskTabView;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

/**
 * The tab of a saved mongodump folder import: the dump folder mongorestore reads and its
 * arguments; runs the import.
 */
public class BsonFolderImportView extends TaskTabView {

    private final String sourcePath;
    private final String sourceFolder;

    private BsonFolderImportView(TabFolder folder, ContentTabItem tabItem, String sourcePath, BsonFolderImportTask task, String sourceFolder) {
        super(folder, tabItem, task);
        this.sourcePath = sourcePath;
        this.sourceFolder = sourceFolder;
        load();
    }

    public static BsonFolderImportView create(TabFolder folder, ContentTabItem tabItem, String sourcePath, BsonFolderImportTask task, String sourceFolder) {
        return new BsonFolderImportView(folder, tabItem, sourcePath, task, sourceFolder);
    }

    @Override
    protected String settings() {
        return "mongodump folder: " + (sourceFolder == null || sourceFolder.isEmpty() ? sourcePath : sourceFolder);
    }
}
