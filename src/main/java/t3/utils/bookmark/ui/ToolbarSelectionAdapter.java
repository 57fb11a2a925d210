/*
 * Passes each SWT selection event unchanged to the owner's onSelection, so the owner gets the
 * source widget and the event details.
 */
package t3.utils.bookmark.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionAdapter extends SelectionAdapter {
    final BookmarkOwner owner;
    ToolbarSelectionAdapter(BookmarkOwner owner) {
        this.owner = owner;
    }
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onSelection(e);
    }
}
