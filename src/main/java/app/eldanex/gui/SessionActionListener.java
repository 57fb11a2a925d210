/*
 * Selection listener that forwards each selection to the data manager's runSessionAction.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SessionActionListener extends SelectionAdapter
{
    final DataManager manager;

    SessionActionListener(DataManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        manager.runSessionAction();
    }
}
