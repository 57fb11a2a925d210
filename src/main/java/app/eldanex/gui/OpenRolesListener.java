/*
 * Selection listener that asks the data manager's application window to open the roles view on
 * every selection.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenRolesListener extends SelectionAdapter {
    final DataManager manager;

    OpenRolesListener(DataManager manager) {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.manager.appWindow.openRoles();
    }
}
