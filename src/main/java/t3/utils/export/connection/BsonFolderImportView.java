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
    private String sourceFolder;

    private BsonFolderImportView(TabFolder folder, ContentTabItem tabItem, String sourcePath, BsonFolderImportTask task, String sourceFolder) {
        super(folder, tabItem, task);
        this.sourcePath = sourcePath;
        this.sourceFolder = sourceFolder;
        // A cancelled folder dialog returns null, and then nothing changes.
        org.eclipse.swt.widgets.Button choose = new org.eclipse.swt.widgets.Button(this, org.eclipse.swt.SWT.PUSH);
        choose.setText("Choose folder...");
        choose.addListener(org.eclipse.swt.SWT.Selection, e -> {
            String dir = new org.eclipse.swt.widgets.DirectoryDialog(getShell()).open();
            if (dir != null) {
                setFolder(dir);
            }
        });
        load();
    }

    /**
     * Makes the folder the dump folder that mongorestore reads (its --dir argument) and shows it.
     */
    public void setFolder(String dir) {
        BsonFolderImportTask task = (BsonFolderImportTask) getTask();
        // Every unit gets the same --dir, so all units restore from one folder.
        for (Object unit : task.getBsonUnits()) {
            java.util.List<app.utils.ServiceType> arguments = ((t3.utils.export.unit.BsonImportUnit) unit).getArguments().getArguments();
            // The old --dir is removed first so each unit keeps exactly one.
            arguments.removeIf(a -> t3.utils.export.unit.RestoreArguments.DIR.equals(a.getFlag()));
            arguments.add(new app.utils.ServiceType(t3.utils.export.unit.RestoreArguments.DIR, dir));
        }
        // The task and the view each keep the folder; settings() shows the view's copy.
        task.setSourceFolder(dir);
        sourceFolder = dir;
        load();
    }

    public static BsonFolderImportView create(TabFolder folder, ContentTabItem tabItem, String sourcePath, BsonFolderImportTask task, String sourceFolder) {
        return new BsonFolderImportView(folder, tabItem, sourcePath, task, sourceFolder);
    }

    @Override
    protected String settings() {
        // An empty or unset folder falls back to the path the tab was opened with.
        return "mongodump folder: " + (sourceFolder == null || sourceFolder.isEmpty() ? sourcePath : sourceFolder);
    }
}
