package t3.model.folders.nodes;

import sharing.invitations.FolderResource;

/**
 * A saved resource, or a folder of them, in a resource tree.
 */
public interface ResourceNode {

    /**
     * @return The resource the node shows, with its id and its folder's id in its metadata
     */
    FolderResource getResource();

    boolean isFolder();
}
