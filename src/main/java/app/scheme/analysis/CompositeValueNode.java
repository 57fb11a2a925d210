package app.scheme.analysis;

import java.util.List;

import app.utils.document.FieldType;
import t3.schema.model.ContainerNode;

/**
 * A value node made of a fixed list of sub-nodes, paired by position when analyses are merged.
 */
public abstract class CompositeValueNode extends ValueNode implements ContainerNode {

    protected CompositeValueNode(FieldNode parent, FieldType type) {
        super(parent, type);
    }

    /** The sub-nodes in their fixed order. */
    public abstract CommentedNode[] getItems();

    @Override
    public List<CommentedNode> getChildren() {
        // List.of is unmodifiable and rejects null, so getItems must return no null entries.
        return List.of(getItems());
    }
}
