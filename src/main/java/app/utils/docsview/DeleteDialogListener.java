package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the delete dialog of a live collection view, for the documents its query matches.
 */
class DeleteDialogListener extends SelectionAdapter {

    final LiveCollectionView view;

    DeleteDialogListener(LiveCollectionView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Forwards every click to the view with false; the view decides what the dialog covers.
        view.openDeleteDialog(false);
    }
}
