package t3.utils.sqlmongo;

import java.util.Collections;

/**
 * Registers on the model every aggregate function an expression uses (HAVING, ORDER BY), so the
 * group stage computes it even when it is not selected.
 */
class AggregateVisitor extends NodeVisitor {

    private final QueryModel model;

    AggregateVisitor(QueryModel model) {
        this.model = model;
    }

    @Override
    void visitAggregate(AggregateFunction function) {
        model.setAggregates(Collections.singleton(function));
    }

    @Override
    void visitEntry(OperationKey keyNode, Expression valueExpression) {
        if (keyNode instanceof FieldKey) {
            ((FieldKey) keyNode).getExpression().accept(this);
        }
        valueExpression.accept(this);
    }
}
