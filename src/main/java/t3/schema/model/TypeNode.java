package t3.schema.model;

import app.utils.document.FieldType;

/**
 * A type node of the analysis tree as the result tree shows it (implemented by
 * {@link app.scheme.analysis.ValueNode}).
 */
public interface TypeNode {

    FieldType getType();

    FieldType getFieldType();

    /** The text the tree shows for the node. */
    String getRepresentation();

    /** Whether the values are elements of an array. */
    boolean isArrayElement();
}
