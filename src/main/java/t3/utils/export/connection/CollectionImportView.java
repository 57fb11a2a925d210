package t3.utils.export.connection;

import app.task.MongoCollectionImportTask;
import app.tasks.TaskTabView;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

/**
 * The tab of a saved collection import: where it reads from and its units; runs the import.
 */
public class CollectionImportView extends TaskTabView {

    private String sourcePath;

    private CollectionImportView(TabFolder folder, ContentTabItem tabItem, MongoCollectionImportTask task, String sourcePath) {
        super(folder, tabItem, task);
        this.sourcePath = sourcePath;
        ImportSourceChooser.add(this, "Choose source collection...", () -> {
            org.eclipse.jface.dialogs.InputDialog dialog = new org.eclipse.jface.dialogs.InputDialog(getShell(),
                    "Source collection", "The collection to import, as database.collection:", this.sourcePath,
                    text -> text.indexOf('.') > 0 ? null : "Give the database and the collection: database.collection");
            return dialog.open() == org.eclipse.jface.window.Window.OK ? dialog.getValue() : null;
        }, this::setSource);
        load();
    }

    /** Makes the source the one the task's units read, and shows it. */
    public void setSource(String source) {
        ImportSourceChooser.setSource((app.task.ImportJobTask) getTask(), source);
        sourcePath = source;
        load();
    }

    public static CollectionImportView create(TabFolder folder, ContentTabItem tabItem, MongoCollectionImportTask task, String sourcePath) {
        return new CollectionImportView(folder, tabItem, task, sourcePath);
    }

    @Override
    protected String settings() {
        return "Source: " + (sourcePath == null ? "the collections of the units" : sourcePath);
    }
}
