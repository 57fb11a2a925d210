/*
 * Selection listener that asks the data manager to handle the "connectionTree" menu action on each
 * selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTreeListener extends SelectionAdapter
{
    final DataManager manager;

    ConnectionTreeListener(DataManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        manager.handleMenuAction("connectionTree");
    }
}
