/*
 * On widget selection, resets the view and then calls reload, so the reload starts from the reset
 * state.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetAndRefreshSelectionListener extends SelectionAdapter {
    final BaseDocsView view;
    ResetAndRefreshSelectionListener(BaseDocsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.view.reset();
        this.view.reload();
    }
}
