/*
 * Forwards a widget selection to the owning view's exportDocuments, so whichever control it is
 * attached to starts an export.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommandSelectionListener extends SelectionAdapter {
    final BaseDocsView owner;
    CommandSelectionListener(BaseDocsView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.exportDocuments();
    }
}
