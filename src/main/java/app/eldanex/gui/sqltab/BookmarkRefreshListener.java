package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection refreshes the bookmark panel.
 */
class BookmarkRefreshListener extends SelectionAdapter {

    final BookmarkPanel panel;

    BookmarkRefreshListener(BookmarkPanel p) {
        panel = p;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.refresh();
    }
}
