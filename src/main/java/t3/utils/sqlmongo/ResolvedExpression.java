package t3.utils.sqlmongo;

/**
 * A value worked out while the SQL is read, e.g. the regular expression of a LIKE pattern or the
 * current time; it goes into the query as its value.
 */
public abstract class ResolvedExpression extends Expression {

    protected ResolvedExpression(Object value) {
        super(value);
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visitResolved(this, null);
    }

    @Override
    public String toString() {
        // String.valueOf prints a null value as "null" rather than failing.
        return String.valueOf(getValue());
    }
}
