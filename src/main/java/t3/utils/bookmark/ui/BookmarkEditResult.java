package t3.utils.bookmark.ui;

/**
 * How editing, renaming or deleting a saved entry ended.
 */
public enum BookmarkEditResult {
    BOOKMARK_SAVED(true),
    /**
     * Counts as saved, like BOOKMARK_SAVED; the entry was also changed.
     */
    BOOKMARK_SAVED_AND_CHANGED(true),
    BOOKMARK_NOT_SAVED(false),
    /**
     * Deleted counts as not saved, so isSaved() alone can't tell a deletion from a failure.
     */
    BOOKMARK_DELETED(false),
    BOOKMARK_SELECTION_FAILURE(false);

    private final boolean saved;

    BookmarkEditResult(boolean saved) {
        this.saved = saved;
    }

    /**
     * @return {@code true} if the entry was written to its list
     */
    public boolean isSaved() {
        return saved;
    }
}
