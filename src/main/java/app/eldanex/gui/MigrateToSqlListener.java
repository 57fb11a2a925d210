/*
 * When selected, closes the global toolbar tooltip, records a toolbar-icon click for the SQL
 * migration tool in telemetry, and then starts the SQL migration operation through the application
 * window held by GlobalToolBar.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.tasks.ScheduledTask;
import app.utils.StudioTool;
import t3.utils.telemetry.TelemetryLogger;

class MigrateToSqlListener extends SelectionAdapter{
	final SqlMigrationSelectionListener sqlMigrationSelectionListener;

	MigrateToSqlListener(SqlMigrationSelectionListener sqlMigrationSelectionListener) {
		this.sqlMigrationSelectionListener=sqlMigrationSelectionListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		GlobalToolBar.disposeTooltip();
		TelemetryLogger.INSTANCE.logClickOnToolbarIcon(StudioTool.MONGOTOSQL.getId());
		GlobalToolBar.appWindow.runOperationFromSource(ScheduledTask.MIGRATION_TO_SQL);
	}
}
