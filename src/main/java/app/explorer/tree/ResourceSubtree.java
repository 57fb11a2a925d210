package app.explorer.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import sharing.invitations.FolderResource;

/**
 * A part of the tree built from resources: it keeps one node per resource and hands each resource
 * node the nodes whose parent it is.
 */
public abstract class ResourceSubtree extends ConnectionSubtree {

    /** One node per resource, in the order they were built (parents before their children). */
    protected final Map<FolderResource, ResourceKey> resourceNodes = Collections.synchronizedMap(new LinkedHashMap<>());

    /** The top-level nodes, by resource. */
    protected final Map<FolderResource, TreeNode> children = new LinkedHashMap<>();

    protected ResourceSubtree(final ConnectionRoot parent) {
        super(parent);
    }

    /** The nodes directly below the given node, by resource id. */
    public Map<String, TreeNode> buildChildren(final ResourceKey parent) {
        final Map<String, TreeNode> result = new LinkedHashMap<>();
        synchronized (resourceNodes) {
            resourceNodes.forEach((resource, node) -> {
                if (node.getParent() == parent) {
                    result.put(resource.getMetadata().getResourceId(), node);
                }
            });
        }
        return result;
    }

    @Override
    public Collection getChildNodes() {
        return children.values();
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }
}
