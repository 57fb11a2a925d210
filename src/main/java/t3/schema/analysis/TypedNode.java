package t3.schema.analysis;

import app.scheme.analysis.FieldNode;
import app.utils.document.FieldType;
import stats.histogram.StatisticVisitor;

/**
 * The values of one type that a field of an analysis held, as the statistics panels read them
 * (implemented by {@link app.scheme.analysis.ValueNode}).
 */
public interface TypedNode {

    FieldNode getField();

    FieldType getFieldType();

    /** The type's name as shown. */
    String getTypeName();

    /** Share of the field's values that have this type. */
    double getTypeRatio();

    /** Documents holding a value of this type in the field. */
    long getDocumentCount();

    /** Share of all analysed documents holding such a value. */
    double getRatio();

    /** Values of this type. */
    long getTotalCount();

    /** Whether the values are elements of an array. */
    boolean isInArray();

    /** Hands each statistic over the values to the visitor. */
    void accept(StatisticVisitor visitor);
}
