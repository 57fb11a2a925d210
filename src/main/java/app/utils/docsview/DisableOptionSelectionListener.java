/*
 * Turns the view's option off whenever the attached widget is selected, by calling
 * setOptionEnabled(false). The event itself is ignored.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableOptionSelectionListener extends SelectionAdapter {
    final BaseDocsView view;
    DisableOptionSelectionListener(BaseDocsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        view.setOptionEnabled(false);
    }
}
