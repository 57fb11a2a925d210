package t3.eldanex.gui.sqlmapping;

import java.util.UUID;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.task.MigrationToSqlTask;
import app.task.TaskHandle;
import app.task.TaskManager;
import app.tasks.TaskTabView;
import app.utils.sqlexport.MigrationToSqlJob;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.TabContext;

/**
 * The tab of a saved MongoDB to SQL migration: the source connection, the SQL database or folder
 * written and its units; runs the migration. Restored from a {@link MigrationToSqlTab} that names
 * the task by its id.
 */
public class MigrationTabView extends TaskTabView {

    private final String databaseName;

    private MigrationTabView(Composite parent, ContentTabItem tabItem, String databaseName, MigrationToSqlTask task) {
        super(parent, tabItem, task);
        this.databaseName = databaseName;
        load();
    }

    /**
     * Restores the tab of the saved task whose id the state holds under "taskId", in the context's
     * "parent".
     */
    MigrationTabView(MigrationToSqlTab state, TabContext context) {
        this((Composite) context.get("parent"), (ContentTabItem) context.get("tabItem"), null, savedTask(state));
    }

    private static MigrationToSqlTask savedTask(MigrationToSqlTab state) {
        Object id = state.get("taskId");
        TaskHandle task = id == null ? null : TaskManager.getInstance().findTask(UUID.fromString(id.toString()), null);
        if (!(task instanceof MigrationToSqlTask)) {
            throw new IllegalStateException("The migration task " + id + " is no longer saved");
        }
        return (MigrationToSqlTask) task;
    }

    public static MigrationTabView create(TabFolder folder, ContentTabItem tabItem, String databaseName, MigrationToSqlTask task) {
        return new MigrationTabView(folder, tabItem, databaseName, task);
    }

    /**
     * Tells where the options of a migration are set.
     */
    public static void show(Shell shell) {
        MessageDialogs.showInformation(shell, "MongoDB \u2192 SQL Migration",
                "The options of a migration (target, incremental runs, the mapping of each unit) are set in the tab of its task.");
    }

    @Override
    protected String settings() {
        MigrationToSqlJob job = ((MigrationToSqlTask) getTask()).getMigrationJob();
        String target = job.isExportToServer()
                ? "SQL database: " + (databaseName != null ? databaseName : job.getDatabaseName())
                : "SQL files in: " + job.getTargetDirectoryPath();
        return target + ", " + job.getEnabledExportUnits().size() + " of " + job.getExportUnits().size() + " unit(s) enabled";
    }
}
