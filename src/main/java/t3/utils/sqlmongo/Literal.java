package t3.utils.sqlmongo;

import org.bson.Document;

/**
 * A constant value: number, string, boolean, null or JSON document.
 */
public class Literal extends Expression implements LiteralValue {

    protected Literal(Object value) {
        super(value);
    }

    /** The literal node for a value, of the kind that matches its type. */
    public static Literal of(Object value) {
        // Null values always share one NullLiteral instance.
        if (value == null) {
            return NullLiteral.INSTANCE;
        }
        if (value instanceof String) {
            return new StringLiteral((String) value);
        }
        if (value instanceof Document) {
            return new JsonObjectLiteral((Document) value);
        }
        // Numbers, booleans and other values become plain literals.
        return new Literal(value);
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitValue(this);
    }

    @Override
    public String toString() {
        return String.format("%s (%s)", getValue(), getValue().getClass().getSimpleName().toUpperCase());
    }
}
