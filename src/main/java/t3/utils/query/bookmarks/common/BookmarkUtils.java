package t3.utils.query.bookmarks.common;

import t3.eldanex.gui.bookmarks.Bookmark;

/**
 * Rules that apply when a saved query is named or overwritten.
 */
public final class BookmarkUtils {

    /**
     * The longest name a saved query may have.
     */
    public static final int MAX_NAME_LENGTH = 125;

    private BookmarkUtils() {
    }

    /**
     * @param kind The kind of saved query, e.g. "query"
     * @return The hint shown when a name is too long
     */
    public static String getNameLengthHint(String kind) {
        // For "query" it reads: The query name must not be longer than 125 characters.
        return String.format("The %s name must not be longer than %d characters. Please choose a shorter name.",
                kind, MAX_NAME_LENGTH);
    }

    /**
     * @return {@code true} if the saved query is locked against changes
     */
    public static boolean isReadOnly(Bookmark savedQuery) {
        // A null saved query counts as not locked.
        return savedQuery != null && savedQuery.isReadLock();
    }
}
