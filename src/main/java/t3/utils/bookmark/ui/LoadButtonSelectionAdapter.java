/*
 * On a widget selection it calls the stored callback with null rather than the event, so a load
 * action wired here has to read the selection itself.
 */
package t3.utils.bookmark.ui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LoadButtonSelectionAdapter extends SelectionAdapter {
    final BookmarkToolbar toolbar;
    final Consumer callback;

    LoadButtonSelectionAdapter(BookmarkToolbar toolbar, Consumer callback) {
        this.toolbar = toolbar;
        this.callback = callback;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
            callback.accept(null);
    }
}
