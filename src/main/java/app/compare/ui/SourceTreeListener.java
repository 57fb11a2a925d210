/*
 * Passes every event it receives to the presenter's tree handler, tagged as coming from the source
 * tree.
 */
package app.compare.ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class SourceTreeListener implements Listener {

    final ComparePresenter host;

    SourceTreeListener(ComparePresenter host) {
        this.host = host;
    }

    @Override
    public void handleEvent(Event event) {
        host.handleTreeEvent(TreeSide.SourceTree, event);
    }
}
