/*
 * Handles the toolbar's SQL migration button. It closes the toolbar tooltip, logs the click for
 * the SQL-to-Mongo tool, and starts a MIGRATION_FROM_SQL task.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.tasks.ScheduledTask;
import app.utils.StudioTool;
import t3.utils.telemetry.TelemetryLogger;

class MigrationToolbarListener extends SelectionAdapter {
    final SqlMigrationSelectionListener owner;

    MigrationToolbarListener(SqlMigrationSelectionListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The tooltip is closed first so it does not stay open over whatever the task opens.
        GlobalToolBar.disposeTooltip();
        TelemetryLogger.INSTANCE.logClickOnToolbarIcon(StudioTool.SQLTOMONGO.getId());
        GlobalToolBar.appWindow.runOperationFromSource(ScheduledTask.MIGRATION_FROM_SQL);
    }
}
