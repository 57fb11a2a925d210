package t3.utils.docsview.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Passes the checkbox state to the multi-line dialog's collection history as its condition:
 * whether the documents updated through the edit are recorded.
 */
class RecordHistoryListener extends SelectionAdapter {
    final MultilineDialogEditor owner;
    final Button checkbox;

    RecordHistoryListener(MultilineDialogEditor owner, Button checkbox) {
        this.owner = owner;
        this.checkbox = checkbox;
    }

    /**
     * Runs after every toggle, so the history's condition always follows the box's current state.
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.collectionHistory.setCondition(checkbox.getSelection());
    }
}
