package t3.utils.dataset;

import java.util.Map;

/**
 * The root of a model: the root dataset, each row of which becomes one document.
 */
public class RootNode extends JoinNode {

    public RootNode(Join join) {
        super(join);
    }

    static RootNode fromMap(Map data) {
        RootNode node = new RootNode(Join.fromMap((Map) data.get("join")));
        node.child = ModelNode.fromMap((Map) data.get("child"));
        return node;
    }
}
