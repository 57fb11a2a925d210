/*
 * A leaf placeholder row labelled "..." that, when activated, asks its parent to show ten more
 * items if the parent is BatchLimited. It has no icon, no children and nothing to refresh.
 * Equality depends only on class, name and parent identity, so a new placeholder under the same
 * parent matches an old one.
 */
package app.explorer.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import t3.utils.gui.icons.IconKey;

// I.. ShowMoreNode /////////////////////////
public class ShowMoreNode extends TreeNode implements Visitable {

    protected ShowMoreNode(TreeNode parent) {
        super(parent);
    }

    @Override
    public void refresh() {
    }

    @Override
    public String getName() {
        return "...";
    }

    @Override
    public IconKey getIcon() {
        return null;
    }

    @Override
    public Collection getChildNodes() {
        return Collections.emptyList();
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    void showMore() {
        TreeNode parent = getParent();
        // A parent that is not BatchLimited is left as it is, and the call does nothing.
        if (parent instanceof BatchLimited) {
            ((BatchLimited) parent).increaseCount(10);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Parents are compared by identity. The hash uses the same three values, so equal
        // placeholders always hash alike.
        return  (o != null) &&
                (getClass() == o.getClass()) &&
                (getName().equals(((ShowMoreNode) o).getName())) &&
                (getParent() == ((ShowMoreNode) o).getParent());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getParent(), getClass(), getName());
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }


}
