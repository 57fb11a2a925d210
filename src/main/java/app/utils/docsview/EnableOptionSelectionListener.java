/*
 * On widget selection, reaches through the view's controller to mark its option panel active. The
 * event details are not used.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableOptionSelectionListener extends SelectionAdapter {
    final BaseDocsView view;
    EnableOptionSelectionListener(BaseDocsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.controller.getOptionPanel().setActive(true);
    }
}
