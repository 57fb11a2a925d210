package t3.utils.dataset;

import java.util.Map;

/**
 * A linked dataset inside a document: the rows of the joined dataset that match the parent row
 * become an array of sub-objects.
 */
public class FloatingWindow extends JoinNode {

    public FloatingWindow(Join join) {
        super(join);
    }

    static FloatingWindow fromMap(Map data) {
        FloatingWindow node = new FloatingWindow(Join.fromMap((Map) data.get("join")));
        node.child = ModelNode.fromMap((Map) data.get("child"));
        return node;
    }
}
