package app.scheme.analysis;

import app.utils.document.FieldType;

/**
 * The numeric values of a field, whatever their BSON number type (double, int, long, decimal).
 */
public class NumberNode extends ValueNode {

    public NumberNode(FieldNode parent) {
        super(parent, FieldType.NUMBER);
    }

    @Override
    public String toString() {
        return "Number";
    }
}
