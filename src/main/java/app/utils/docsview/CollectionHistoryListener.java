package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * The collection history checkbox of a {@link CollectionHistoryDialog}: its tick becomes the
 * explicit capture condition of the dialog's flags, overriding the history-based default.
 */
class CollectionHistoryListener extends SelectionAdapter {

    final CollectionHistoryDialog dialog;
    final Button check;

    CollectionHistoryListener(CollectionHistoryDialog dialog, Button check) {
        this.dialog = dialog;
        this.check = check;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Reads the checkbox on each selection, so the capture condition follows its latest tick
        // and the history-based default no longer applies.
        dialog.collectionHistory.setCondition(check.getSelection());
    }
}
