package t3.utils.sqlmongo;

/**
 * Checks the parts of a clause expression one by one: literals, fields, operator entries and
 * field entries each go to their own add method.
 */
public abstract class ClauseBase extends NodeVisitor {

    private final QueryModel model;

    protected ClauseBase(QueryModel model) {
        this.model = model;
    }

    protected QueryModel getModel() {
        return model;
    }

    /** The SQL keyword of the clause, for messages. */
    protected abstract String getJoinKeyword();

    void addExpression(Literal expression) {
    }

    void addIdentifier(Identifier expression) {
    }

    /** An entry with an operator key, e.g. "$eq". */
    void addValue(OperatorKey operation, Expression op) {
    }

    /** An entry with a field key. */
    void addBinary(FieldKey operation, Expression op) {
    }

    @Override
    void visitValue(LiteralValue value) {
        addExpression((Literal) value);
    }

    @Override
    void visitIdentifier(Identifier identifier) {
        addIdentifier(identifier);
    }

    @Override
    void visitEntry(OperationKey keyNode, Expression valueExpression) {
        if (keyNode instanceof OperatorKey) {
            addValue((OperatorKey) keyNode, valueExpression);
        } else {
            addBinary((FieldKey) keyNode, valueExpression);
        }
        valueExpression.accept(this);
    }
}
