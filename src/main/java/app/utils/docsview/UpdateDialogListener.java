package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the update dialog of a live collection view.
 */
class UpdateDialogListener extends SelectionAdapter {

    final LiveCollectionView view;

    UpdateDialogListener(LiveCollectionView view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Every selection from this listener opens the dialog with the argument false.
        view.openUpdateDialog(false);
    }
}
