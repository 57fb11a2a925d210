package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of a model: a group of fields, a column, or a join (the root or a linked dataset). Nodes
 * are saved as maps that name their kind.
 */
public abstract class ModelNode {

    static final String NODE_TYPE = "nodeType";

    /**
     * @return The node as a map, with its kind under {@value #NODE_TYPE}
     */
    public Map toMap() {
        Map data = new HashMap();
        data.put(NODE_TYPE, getClass().getSimpleName());
        toMap(data);
        return data;
    }

    /**
     * Stores the content of the node in the given map.
     */
    protected abstract void toMap(Map data);

    /**
     * Reads a node saved by {@link #toMap()}.
     */
    static ModelNode fromMap(Map data) {
        if (data == null) {
            return null;
        }
        String type = (String) data.get(NODE_TYPE);
        switch (String.valueOf(type)) {
            case "GroupNode":
                return GroupNode.fromMap(data);
            case "ColumnNode":
                return ColumnNode.fromMap(data);
            case "RootNode":
                return RootNode.fromMap(data);
            case "FloatingWindow":
                return FloatingWindow.fromMap(data);
            default:
                throw new UnsupportedOperationException("Unknown model node " + type);
        }
    }
}
