/*
 * Selection listener that opens the data-masking scheduled task in the data manager's app window
 * on each selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.tasks.ScheduledTask;

class DataMaskingListener extends SelectionAdapter
{
    final DataManager manager;

    DataMaskingListener(DataManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        manager.appWindow.openTask(ScheduledTask.DATA_MASKING);
    }
}
