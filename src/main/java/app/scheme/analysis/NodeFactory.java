package app.scheme.analysis;

import app.utils.document.FieldType;

/**
 * Makes the value node class that fits a BSON type.
 */
final class NodeFactory {

    private NodeFactory() {
    }

    /** Objects get an {@link ObjectNode}, arrays an {@link ArrayNode}, numbers one {@link NumberNode}. */
    static ValueNode create(FieldNode parent, FieldType type) {
        // OBJECT and DOCUMENT share ObjectNode, and ARRAY and ARRAY_DOCUMENT share ArrayNode.
        // Every numeric type gets a NumberNode; other types get a plain ValueNode.
        if (type == FieldType.OBJECT || type == FieldType.DOCUMENT) {
            return new ObjectNode(parent);
        }
        if (type == FieldType.ARRAY || type == FieldType.ARRAY_DOCUMENT) {
            return new ArrayNode(parent);
        }
        if (type.isNumeric()) {
            return new NumberNode(parent);
        }
        return new ValueNode(parent, type);
    }
}
