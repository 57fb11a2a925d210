/*
 * Enables selection on the owning view each time the attached widget is selected, calling
 * setSelectionEnabled(true) and ignoring the event.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableSelectionListenerA extends SelectionAdapter {
    final BaseDocsView view;
    EnableSelectionListenerA(BaseDocsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.setSelectionEnabled(true);
    }}
