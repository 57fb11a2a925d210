/*
 * Selection listener that opens the SQL migration task through the data manager's application
 * window on every selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.tasks.ScheduledTask;

class MigrationSelectionListener extends SelectionAdapter {
    final DataManager manager;

    MigrationSelectionListener(DataManager manager) {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.manager.appWindow.openTask(ScheduledTask.MIGRATION_FROM_SQL);
    }
}
