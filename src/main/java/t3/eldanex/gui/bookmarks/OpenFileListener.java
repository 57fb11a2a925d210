/*
 * Calls openFile on the owning FileOpener with the path fixed at construction each time the widget
 * is selected.
 */
package t3.eldanex.gui.bookmarks;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenFileListener extends SelectionAdapter {

    final FileOpener owner;
    final String path;

    OpenFileListener(FileOpener owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openFile(path);
    }
}
