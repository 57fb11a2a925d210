/*
 * Selection listener that calls reload(true) on the BaseDocsView it was given each time its widget
 * is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewSelectionAdapter extends SelectionAdapter {

    final BaseDocsView view;

    ViewSelectionAdapter(BaseDocsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.reload(true);
    }
}
