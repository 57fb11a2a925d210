/*
 * Calls the owning view's showDetails whenever the attached widget is selected. Nothing from the
 * event is read.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowDetailsSelectionListener extends SelectionAdapter {
    final BaseDocsView view;
    ShowDetailsSelectionListener(BaseDocsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.showDetails();
    }
}
