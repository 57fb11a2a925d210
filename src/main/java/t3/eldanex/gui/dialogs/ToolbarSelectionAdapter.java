/*
 * Handles clicks on a query manager toolbar item. A click on the arrow part attaches a new pop-up
 * menu to the dialog's menu target. A click on the item itself, when the saved-queries feature is
 * enabled and at least one bookmark is selected, fetches the first selected bookmark
 * asynchronously and opens ApplyQueryDialog for it back on the UI thread, then logs the result as
 * telemetry.
 */
package t3.eldanex.gui.dialogs;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.AppWindow;
import t3.resource.explorer.tree.ExplorerNode;
import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.swt.UiThread;
import t3.utils.bookmark.ui.BookmarkRecord;
import t3.utils.bookmark.ui.QueryContext;
import t3.utils.telemetry.TelemetryLogger;

class ToolbarSelectionAdapter extends SelectionAdapter {
    final QueryManagerDialog owner;
    ToolbarSelectionAdapter(QueryManagerDialog owner){this.owner=owner;}

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Does nothing until the dialog has built its bookmark panel.
        if ( owner.bookmarkPanel == null )
            return;

        List<?> items = owner.bookmarkPanel.getSelectedItems();
        if ( e.detail == SWT.ARROW ) {
            Menu menu = new Menu( owner.getShell(), SWT.POP_UP );
            UiThread.attachMenu( owner.menuTarget, menu );
        } else {
            if (items.isEmpty())
                return;
            if ( ! AppInfo.isEnabled( owner.getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY ) ) {
                return;
            }
            ((ExplorerNode) items.get(0)).getBookmarkAsync().thenAccept(bookmark -> {
                UiThread.asyncExec( owner.uiControl, ( ) -> {
                    int index = new ApplyQueryDialog(AppWindow.getShell(), bookmark ).open();
                    // The dialog's return index is turned into a QueryContext by ordinal.
                    TelemetryLogger.INSTANCE.logBookmarkApplied( QueryContext.fromOrdinal(index),BookmarkRecord.QUERY_MANAGER_TOOLBAR);
                } );
            });
        }
    }
}
