/*
 * Bound to a live collection view: on selection it resets the view, then runs the onRowAdded
 * handler, in that order.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetAndReloadListener extends SelectionAdapter {
    final LiveCollectionView view;

    ResetAndReloadListener(LiveCollectionView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.view.reset();
        this.view.onRowAdded();
    }
}
