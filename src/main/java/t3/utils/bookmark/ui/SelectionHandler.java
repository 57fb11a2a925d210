/*
 * Forwards each SWT selection event to the handler's onSelected without the event, so the handler
 * has to read any state it needs itself.
 */
package t3.utils.bookmark.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionHandler extends SelectionAdapter {
    final BookmarkActionHandler handler;

    SelectionHandler(BookmarkActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.onSelected();
    }
}
