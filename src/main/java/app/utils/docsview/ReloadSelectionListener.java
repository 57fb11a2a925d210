/*
 * On widget selection, calls the view's onSelectionCleared hook and nothing else. The event is not
 * inspected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
    final BaseDocsView view;
    ReloadSelectionListener(BaseDocsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.view.onSelectionCleared();
    }
}
