/*
 * Selection listener that shows the query manager of the application window singleton, whatever
 * item or event triggered it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SavedQueryListener extends SelectionAdapter {
    final SavedEntriesMenuListener owner;

    SavedQueryListener(SavedEntriesMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        AppWindow.getInstance().showQueryManager();
    }
}
