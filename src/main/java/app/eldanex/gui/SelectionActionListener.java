/*
 * Selection listener that runs the data manager's selection action on every selection, passing
 * along no event details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionActionListener extends SelectionAdapter {
    final DataManager manager;

    SelectionActionListener(DataManager manager) {
        this.manager = manager;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.manager.runSelectionAction();
    }
}
