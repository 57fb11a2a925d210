package t3.utils.sqlmongo;

/**
 * A node of the query model that an SQL statement is turned into: fields, literal values,
 * operations, functions and tables. Each node hands itself to a {@link NodeVisitor}.
 */
public abstract class Expression {

    private final Object value;
    private String alias;

    protected Expression(Object value) {
        this.value = value;
    }

    /** The AS name of a result column, null without one. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** What the node holds: a name, a plain value, entries or operands, depending on its kind. */
    public Object getValue() {
        return value;
    }

    /** The single operand of a function node; the same object as {@link #getValue()}. */
    public Object getOperand() {
        return value;
    }

    public abstract void accept(NodeVisitor visitor);

    /** A field of a document, as opposed to a value or an operation. */
    public static boolean isFieldReference(Expression expression) {
        return expression instanceof Identifier;
    }

    /**
     * Whether the expression may stand on the right of a comparison: nothing (a null test), a
     * literal, a field, a resolved value such as a pattern, or a list of those.
     */
    public static boolean isValueOperand(Expression expression) {
        if (expression == null || expression instanceof LiteralValue || expression instanceof Identifier
                || expression instanceof ResolvedExpression) {
            return true;
        }
        if (expression instanceof ExpressionList) {
            for (Expression e : ((ExpressionList) expression).getExpressions()) {
                if (!isValueOperand(e)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /** Expressions of the same kind with equal values are equal, e.g. two mentions of a field. */
    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass()
                && java.util.Objects.equals(value, ((Expression) other).value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(getClass(), value);
    }

    protected static boolean isIdentifier(Expression expression) {
        return expression instanceof Identifier;
    }

    protected static boolean isIdentifierArgument(Expression expression) {
        return isIdentifier(expression);
    }
}
