/*
 * On widget selection, resets the view first and then collapses all nodes, passing false as
 * collapseAll's force flag.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetAndCollapseSelectionListener extends SelectionAdapter {
    final BaseDocsView view;
    ResetAndCollapseSelectionListener(BaseDocsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.view.reset();
        this.view.collapseAll(false);
    }
}
