package t3.utils.sqlmongo;

/**
 * Walks the query model. Each expression kind calls its own hooks (see the accept methods); a
 * visitor overrides the hooks of the kinds it handles, the others do nothing.
 */
public abstract class NodeVisitor {

    /** Visits the expression and everything under it. */
    public void visit(Expression expression) {
        expression.accept(this);
    }

    void visitAggregate(AggregateFunction function) {
    }

    void visitIdentifier(Identifier identifier) {
    }

    void visitValue(LiteralValue value) {
    }

    void visitResolved(ResolvedExpression expression, Expression parent) {
    }

    void visitOperator(OperatorExpression expression, Expression parent) {
    }

    void enterList(ExpressionList list) {
    }

    /** Called for each element of a list; visits the element. */
    void visitListElement(Expression element) {
        element.accept(this);
    }

    void exitList(ExpressionList list) {
    }

    void enterOperation(Operation operation) {
    }

    /** Called for each entry of an operation; visits the value. */
    void visitEntry(OperationKey keyNode, Expression valueExpression) {
        valueExpression.accept(this);
    }

    /** The key of an entry, when the visitor asks for it through {@link OperationKey#acceptKey}. */
    void visitKey(String key) {
    }

    void exitOperation(Operation operation) {
    }
}
