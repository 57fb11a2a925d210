package t3.utils.bookmark.ui.sharing;

import app.resource.ConnectionModel;

/**
 * What the bookmark views tell from an entry's sharing: whether it is kept in a shared folder.
 */
public final class ShareConstants {

    private ShareConstants() {
    }

    /**
     * @param sharing the shared resource that holds the entry ({@code SharedItem.describe()}), or
     *                null
     * @return true when the entry is kept, as a resource, in a shared folder
     */
    public static boolean isShared(ConnectionModel sharing) {
        // Only the presence of a holding resource counts; nothing about the resource itself is
        // looked at.
        return sharing != null;
    }
}
