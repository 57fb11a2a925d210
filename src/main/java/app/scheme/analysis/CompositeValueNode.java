package app.scheme.analysis;

import app.utils.document.FieldType;

/**
 * A value node made of a fixed list of sub-nodes, paired by position when analyses are merged.
 */
public abstract class CompositeValueNode extends ValueNode {

    protected CompositeValueNode(FieldNode parent, FieldType type) {
        super(parent, type);
    }

    /** The sub-nodes in their fixed order. */
    public abstract CommentedNode[] getItems();
}
