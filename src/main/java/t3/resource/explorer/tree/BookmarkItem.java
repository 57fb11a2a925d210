package t3.resource.explorer.tree;

import java.util.concurrent.CompletableFuture;

import sharing.invitations.FolderResource;
import t3.eldanex.gui.bookmarks.Bookmark;

/**
 * A saved query in a query manager's table: its resource and the query itself, loaded when needed.
 */
public interface BookmarkItem {

    /**
     * @return The saved query, once its content is at hand
     */
    CompletableFuture<Bookmark> loadBookmark();

    /**
     * @return The saved query as a resource
     */
    FolderResource getResource();

    /**
     * @return Whether the saved query can't be loaded (it has no content)
     */
    boolean isInvalid();
}
