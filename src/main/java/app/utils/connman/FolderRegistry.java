package app.utils.connman;

import java.util.List;

import t3.sync.SharedFolder;
import t3.sync.cache.FolderCache;

/**
 * The shared folders whose connections the connection manager can show.
 */
final class FolderRegistry {

    private FolderRegistry() {
    }

    /** The shared folders of the user, by id; none while team sharing is off. */
    static List<SharedFolder> getFolders() {
        return FolderCache.INSTANCE.getSharedFolders();
    }
}
