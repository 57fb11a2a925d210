package t3.resource.explorer.tree;

import java.util.concurrent.CompletableFuture;

import t3.eldanex.gui.bookmarks.Bookmark;

/**
 * A saved query in a resource tree whose content may have to be fetched before it can be used.
 */
public interface ExplorerNode {

    /**
     * @return The saved query, once its content is at hand
     */
    CompletableFuture<Bookmark> getBookmarkAsync();
}
