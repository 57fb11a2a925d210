package t3.model.folders.nodes;

import java.util.UUID;

/**
 * The root of a shared folder in a resource tree.
 */
public interface SharedFolderNode {

    /**
     * @return The id of the shared folder, which is also the id of the folder holding its saved
     * queries
     */
    UUID getConnectionId();
}
