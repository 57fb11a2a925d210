package t3.utils.export.connection;

import java.util.UUID;

import org.eclipse.swt.widgets.Composite;

import app.task.BsonArchiveImportTask;
import app.task.TaskHandle;
import app.task.TaskManager;
import app.tool.DumpOption;
import app.tasks.TaskTabView;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.state.TabContext;

/**
 * The tab of a saved mongodump archive import: the archive mongorestore reads and its arguments;
 * runs the import. Restored from a {@link BsonArchiveImportTab} that names the task by its id.
 */
public class BsonArchiveImportView extends TaskTabView {

    private String sourcePath;
    /** Whether the archive is gzip-compressed (mongorestore's --gzip), as mongodump writes it by default. */
    final org.eclipse.swt.widgets.Button combo;

    private BsonArchiveImportView(Composite parent, ContentTabItem tabItem, String sourcePath, BsonArchiveImportTask task) {
        super(parent, tabItem, task);
        this.sourcePath = sourcePath;
        org.eclipse.swt.widgets.Button choose = new org.eclipse.swt.widgets.Button(this, org.eclipse.swt.SWT.PUSH);
        choose.setText("Choose archive...");
        choose.addListener(org.eclipse.swt.SWT.Selection, e -> {
            org.eclipse.swt.widgets.FileDialog dialog = new org.eclipse.swt.widgets.FileDialog(getShell(), org.eclipse.swt.SWT.OPEN);
            String file = dialog.open();
            if (file != null) {
                setArchive(file);
            }
        });
        combo = new org.eclipse.swt.widgets.Button(this, org.eclipse.swt.SWT.CHECK);
        combo.setText("Gzip compressed (--gzip)");
        combo.setSelection(restoreArguments().stream().anyMatch(a -> DumpOption.GZIP.getFlag().equals(a.getFlag())));
        combo.addSelectionListener(new SelectionForwarder(this));
        load();
    }

    /** The mongorestore arguments of the task's units, one list per unit, flattened. */
    private java.util.List<app.utils.ServiceType> restoreArguments() {
        java.util.List<app.utils.ServiceType> all = new java.util.ArrayList<>();
        for (Object unit : ((BsonArchiveImportTask) getTask()).getImportJob().getUnits()) {
            if (unit instanceof t3.utils.export.unit.BsonImportUnit) {
                all.addAll(((t3.utils.export.unit.BsonImportUnit) unit).getArguments().getArguments());
            }
        }
        return all;
    }

    /**
     * Passes --gzip to mongorestore when the archive is compressed, and leaves it out when not.
     */
    void applySelection(boolean gzip) {
        for (Object unit : ((BsonArchiveImportTask) getTask()).getImportJob().getUnits()) {
            if (unit instanceof t3.utils.export.unit.BsonImportUnit) {
                java.util.List<app.utils.ServiceType> arguments = ((t3.utils.export.unit.BsonImportUnit) unit).getArguments().getArguments();
                arguments.removeIf(a -> DumpOption.GZIP.getFlag().equals(a.getFlag()));
                if (gzip) {
                    arguments.add(new app.utils.ServiceType(DumpOption.GZIP.getFlag()));
                }
            }
        }
        load();
    }

    /**
     * Makes the file the archive that mongorestore reads (its --archive argument) and shows it.
     */
    public void setArchive(String file) {
        for (Object unit : ((BsonArchiveImportTask) getTask()).getImportJob().getUnits()) {
            if (unit instanceof t3.utils.export.unit.BsonImportUnit) {
                java.util.List<app.utils.ServiceType> arguments = ((t3.utils.export.unit.BsonImportUnit) unit).getArguments().getArguments();
                arguments.removeIf(a -> t3.utils.export.unit.RestoreArguments.ARCHIVE.equals(a.getFlag()));
                arguments.add(new app.utils.ServiceType(t3.utils.export.unit.RestoreArguments.ARCHIVE, file));
            }
        }
        sourcePath = file;
        load();
    }

    /**
     * Restores the tab of the saved task whose id the state holds under "taskId", in the context's
     * "parent".
     */
    BsonArchiveImportView(BsonArchiveImportTab state, TabContext context) {
        this((Composite) context.get("parent"), (ContentTabItem) context.get("tabItem"), null, savedTask(state));
    }

    private static BsonArchiveImportTask savedTask(BsonArchiveImportTab state) {
        Object id = state.get("taskId");
        TaskHandle task = id == null ? null : TaskManager.getInstance().findTask(UUID.fromString(id.toString()), null);
        if (!(task instanceof BsonArchiveImportTask)) {
            throw new IllegalStateException("The archive import task " + id + " is no longer saved");
        }
        return (BsonArchiveImportTask) task;
    }

    public static BsonArchiveImportView create(TabFolder folder, ContentTabItem tabItem, String sourcePath, BsonArchiveImportTask task) {
        return new BsonArchiveImportView(folder, tabItem, sourcePath, task);
    }

    @Override
    protected String settings() {
        String path = sourcePath != null ? sourcePath : ((BsonArchiveImportTask) getTask()).getImportJob().getSourcePath();
        return "mongodump archive: " + (path == null ? "not chosen" : path);
    }
}
