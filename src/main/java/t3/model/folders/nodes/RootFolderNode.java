package t3.model.folders.nodes;

/**
 * The root of the user's own resources in a resource tree; its saved queries go into the root
 * folder of the saved queries.
 */
public interface RootFolderNode {
}
