/*
 * Selection listener that forwards each selection to the data manager's runManagerAction.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ManagerActionListener extends SelectionAdapter
{
    final DataManager manager;

    ManagerActionListener(DataManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        manager.runManagerAction();
    }
}
