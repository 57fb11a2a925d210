/*
 * Calls the owning view's showSelected on each widget selection, so the attached control just
 * delegates and ignores event details.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowSelectionListener extends SelectionAdapter {
    final BaseDocsView view;
    ShowSelectionListener(BaseDocsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.showSelected();
    }
}
