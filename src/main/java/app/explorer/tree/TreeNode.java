package app.explorer.tree;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Objects;

import t3.localrepo.LocalRepositoryNode;
import t3.utils.gui.icons.IconKey;

//I.. /////////////////////// Abstract base node /////////////////////////

/**
 * All nodes should extend from this class.
 */
public abstract class TreeNode {

    private TreeNode parent;

    protected TreeNode(TreeNode parent) {
        this.parent = parent;
    }

    public TreeNode getParent() {
        return parent;
    }

    /**
     * @param replacement when non-null, replacement becomes direct parent of this node
     * @param fallback    when replacement is null, fall back is parent
     */
    protected void replaceParent(TreeNode replacement, TreeNode fallback) {
        parent = (replacement == null) ? fallback : replacement;
    }

    public abstract void refresh();

    public abstract String getName();

    public abstract IconKey getIcon();

    public abstract boolean hasChildren();

    public abstract Collection getChildNodes();

    /**
     * Same as {@link #getChildNodes()}.
     */
    @SuppressWarnings("unchecked")
    public Collection<TreeNode> getChildren() {
        return getChildNodes();
    }

    public abstract boolean isFolder();

    /**
     * Can be overridden by subclasses.
     *
     * @return true if node can be selected, defaults to true
     */
    public boolean isSelectable() {
        return true;
    }

    public boolean isDeletable() {
        return false;
    }

    /**
     * detect semantic similarity
     *
     * @param other other tree node of this
     * @return true if this node is same as the other
     */
    boolean isSameAs(TreeNode other) {
        boolean sameIcon = Objects.equals(getIcon(), other.getIcon());
        boolean equalText = Strings.nullToEmpty(getName()).trim().equalsIgnoreCase(Strings.nullToEmpty(other.getName()).trim());
        return sameIcon && equalText;
    }

    /**
     * A node counts as in my resources when no ancestor overrides this; a parentless node answers
     * true.
     */
    public boolean isInMyResources() {
        return getParent() == null || getParent().isInMyResources();
    }

    public boolean isInSavedQueries() {
        return getConnectionRoot() instanceof LocalRepositoryNode;
    }

    public TreeNode getRoot() {
        TreeNode node = getParent();
        return node == null ? this : node.getRoot();
    }

    /**
     * Walks up the parents until a ConnectionRoot is found; returns null if none is found before
     * the top.
     */
    ConnectionRoot getConnectionRoot() {
        TreeNode node = this;
        if (node instanceof ConnectionRoot) {
            return (ConnectionRoot) node;
        }
        // try parent
        node = getParent();
        if (node instanceof ConnectionRoot) {
            return (ConnectionRoot) node;
        }
        return node == null ? null : node.getConnectionRoot();
    }

    // passes the visitor on only when this node is visitable
    public void dispatch(NodeVisitor visitor) {
        if (this instanceof Visitable) {
            ((Visitable) this).accept(visitor);
        }
    }
}
