package app.utils;

/**
 * Reads and renames the nodes of a tree kept as a flat list, where each node names its parent by
 * ID; used by {@link TreeSorter}.
 */
public abstract class TreeNodeAccessor {

    /**
     * The parent ID of nodes at the top of the tree.
     */
    protected final String rootId = "";

    protected abstract String getNodeName(Object node);

    protected abstract String getNodeParentId(Object node);

    /**
     * TreeSorter calls this only when the name is already taken under the same parent.
     */
    protected abstract void renameNode(Object node, String newName);
}
