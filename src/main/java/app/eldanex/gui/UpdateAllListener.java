/*
 * Selection listener that calls the data manager's refreshAll on every selection, whatever the
 * event details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateAllListener extends SelectionAdapter {
    final DataManager manager;

    UpdateAllListener(DataManager manager) {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.manager.refreshAll();
    }
}
