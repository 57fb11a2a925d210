package t3.utils.dataset;

import java.util.Map;

/**
 * A node that reads a dataset (through its join) and builds its child from each row.
 */
public abstract class JoinNode extends ModelNode {

    Join join;
    ModelNode child;

    JoinNode(Join join) {
        this.join = join;
    }

    public Join getJoin() {
        return join;
    }

    /**
     * Puts another join in place of this node's join (e.g. after the user picked another table for
     * a linked array); the child stays.
     */
    public void replaceJoin(Join join) {
        this.join = join;
    }

    public ModelNode getChild() {
        return child;
    }

    public void setChild(ModelNode child) {
        this.child = child;
    }

    public void removeChild() {
        child = null;
    }

    /**
     * @return The child, when it is the group of fields this node builds
     */
    public GroupNode getFields() {
        return child instanceof GroupNode ? (GroupNode) child : null;
    }

    public void setFields(GroupNode fields) {
        this.child = fields;
    }

    @Override
    protected void toMap(Map data) {
        data.put("join", join.toMap());
        data.put("child", child == null ? null : child.toMap());
    }
}
