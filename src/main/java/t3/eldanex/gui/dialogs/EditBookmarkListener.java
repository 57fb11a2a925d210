/*
 * Records a telemetry event when the quick-edit button is used in the bookmark manager. The event
 * carries the id of the first selected bookmark, and nothing is logged without a selector or a
 * selection.
 */
package t3.eldanex.gui.dialogs;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.explorer.tree.SavedQueryNode;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.bookmark.ui.BookmarkSource;
import t3.utils.bookmark.ui.QueryContext;

class EditBookmarkListener extends SelectionAdapter {

    final QueryManagerDialog owner;

    EditBookmarkListener(QueryManagerDialog enterQueryPage) {
        this.owner = enterQueryPage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.selector != null) {
            List<SavedQueryNode> panels = owner.selector.getSelectedBookmarks();
            if (!panels.isEmpty()) {
                // Only the first bookmark of a multi-selection is reported. Its id comes from the
                // selector, not from the node itself.
                final var bookId = owner.selector.getBookmarkId(panels.get(0));
                TelemetryLogger.INSTANCE.logEditBookmarkOpenedAndBookmarkEdited(QueryContext.BOOKMARK_MANAGER,
                        BookmarkSource.QUERIES_QUICK_EDIT_BUTTON, bookId);
            }
        }
    }
}
