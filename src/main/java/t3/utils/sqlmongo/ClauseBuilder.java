package t3.utils.sqlmongo;

import org.bson.Document;

/**
 * Builds the MongoDB value of one clause (WHERE, HAVING) from its expression and stores it on the
 * model. Values are pushed onto the stack of the value being built: operations become Documents,
 * lists become arrays, fields their "$name" reference.
 */
public abstract class ClauseBuilder extends ValueStackVisitor {

    private final QueryModel model;

    protected ClauseBuilder(QueryModel model) {
        this.model = model;
    }

    protected abstract String getClauseName();

    /** Builds the clause value from the expression and stores it on the model. */
    public abstract void apply(Expression expression);

    @Override
    public void visit(Expression expression) {
        apply(expression);
    }

    protected QueryModel getModel() {
        return model;
    }

    /** Adds a value at the current position of the value being built. */
    protected void push(Object value) {
        emit(value);
    }

    /** 0 at the root of the clause, one more inside each operation or list. */
    protected int getDepth() {
        return depth();
    }

    protected Object getResult() {
        return getRootValue();
    }

    /** Opens {operator: ...}; the next pushed value becomes the operator's argument. */
    protected void beginOperator(String operator) {
        Document document = new Document();
        emit(document);
        push(document, value -> {
            document.put(operator, value);
            pop();
        });
    }

    @Override
    void visitKey(String key) {
        push(key);
    }

    @Override
    void visitValue(LiteralValue value) {
        push(value.getValue());
    }

    @Override
    void visitIdentifier(Identifier identifier) {
        push(identifier.getFieldReference());
    }

    @Override
    void visitAggregate(AggregateFunction function) {
        push("$" + function.describe());
    }

    @Override
    void visitResolved(ResolvedExpression expression, Expression parent) {
        push(expression.getValue());
    }

    @Override
    void visitOperator(OperatorExpression expression, Expression parent) {
        beginOperator(expression.getOperator());
        // The operands, pushed as one value, become the operator's argument.
        push(expression.getOperands());
    }
}
