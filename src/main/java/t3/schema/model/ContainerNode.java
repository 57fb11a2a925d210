package t3.schema.model;

import java.util.List;

import app.scheme.analysis.CommentedNode;

/**
 * A value node made of sub-nodes that reports list one after another (implemented by
 * {@link app.scheme.analysis.CompositeValueNode}).
 */
public interface ContainerNode {

    /** The sub-nodes in their fixed order. */
    List<CommentedNode> getChildren();
}
