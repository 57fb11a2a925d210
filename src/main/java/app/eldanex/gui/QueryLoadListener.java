/*
 * Hands a saved query bookmark to the owner's load callback when it is chosen from the saved
 * entries menu, then logs telemetry.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.bookmarks.Bookmark;
import app.resource.ConnectionModel;
import t3.sync.cache.ResourceCache;
import t3.utils.bookmark.ui.BookmarkRecord;
import t3.utils.bookmark.ui.QueryContext;
import t3.utils.telemetry.TelemetryLogger;

class QueryLoadListener extends SelectionAdapter
{
    final ConnectionModel resource;
    final SavedEntriesMenuListener panel;

    QueryLoadListener(SavedEntriesMenuListener panel, ConnectionModel resource)
    {
        this.panel = panel;
        this.resource = resource;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Does nothing, not even telemetry, while saved queries are disabled.
        if (!panel.owner.savedQueriesEnabled) {
            return;
        }
        // Makes sure the resource content is cached first, then passes that content on as a
        // Bookmark.
        ConnectionModel fullyLoadedSnippet = ResourceCache.INSTANCE.ensureResourceContentIsCached(resource);
        panel.owner.loadCallback.accept(
            (Bookmark) fullyLoadedSnippet.getContent()
        );
        TelemetryLogger.INSTANCE.logBookmarkApplied(
            QueryContext.SQL_TAB,
            BookmarkRecord.LOAD_QUERY_BUTTON
        );
    }
}
