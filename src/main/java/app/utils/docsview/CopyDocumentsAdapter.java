package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected documents of a documents view to the clipboard.
 */
class CopyDocumentsAdapter extends SelectionAdapter {

    final BaseDocsView view;

    CopyDocumentsAdapter(BaseDocsView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The view decides which documents are selected and how they are written.
        view.copySelectedDocuments();
    }
}
