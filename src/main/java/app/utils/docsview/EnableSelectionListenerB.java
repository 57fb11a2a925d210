/*
 * Each selection of the attached widget calls the owning view's setSelectionEnabled with true.
 * Nothing from the event is read.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableSelectionListenerB extends SelectionAdapter {
    final BaseDocsView view;
    EnableSelectionListenerB(BaseDocsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.setSelectionEnabled(true);
    }
}
