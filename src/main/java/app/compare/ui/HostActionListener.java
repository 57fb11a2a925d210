/*
 * Forwards each selection on the widget it is attached to to the presenter's handleAction,
 * ignoring the event details.
 */
package app.compare.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HostActionListener extends SelectionAdapter {

    final ComparePresenter host;

    HostActionListener(ComparePresenter host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.handleAction();
    }
}
