package t3.veltavio.options;

import app.utils.document.FieldType;

/**
 * One field that a SQL import or export maps: the column path it reads from, the field name it
 * writes under, and the field type its values take.
 * <p>
 * The name and the type each go under two names; an implementation overrides one of
 * {@link #getName()} and {@link #getAlias()}, and one of {@link #getType()} and
 * {@link #getColumnType()}, and the other answers the same.
 */
public interface PathFieldSpec {

    /**
     * The column path the values come from.
     */
    String getPath();

    /**
     * The name of the field in the document.
     */
    default String getName() {
        // getName and getAlias call each other by default. An implementation overriding neither
        // recurses until a StackOverflowError.
        return getAlias();
    }

    /**
     * The name of the field in the document; the same as {@link #getName()}.
     */
    default String getAlias() {
        return getName();
    }

    /**
     * The field type the column's values are converted to.
     */
    default FieldType getType() {
        // The same holds for getType and getColumnType. One of them must be overridden.
        return getColumnType();
    }

    /**
     * The field type; the same as {@link #getType()}.
     */
    default FieldType getColumnType() {
        return getType();
    }
}
