package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {

    final BaseDocsView owner;

    RefreshSelectionListener(BaseDocsView tableView) {
        owner = tableView;
    }

    @Override
    public void widgetSelected(SelectionEvent arg0) {
        // Reloads through the owner, which decides how to refetch.
        owner.reloadDocuments();
    }
}
