package t3.eldanex.gui.bookmarks;

import java.util.List;

/**
 * The entries a {@link BookmarkList} read from its file, and whether the file must be written again
 * because the load repaired or converted entries.
 */
public class BookmarkLoadResult {

    /**
     * Raw list whose element type is up to the loading list; QueryBookmarkStore fills it with
     * Bookmark entries.
     */
    private final List items;
    private final boolean needsSave;

    public BookmarkLoadResult(List items, boolean needsSave) {
        this.items = items;
        this.needsSave = needsSave;
    }

    public List getItems() {
        return items;
    }

    public boolean needsSave() {
        return needsSave;
    }
}
