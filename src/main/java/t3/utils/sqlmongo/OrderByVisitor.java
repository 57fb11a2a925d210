package t3.utils.sqlmongo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * Turns the ORDER BY operation {field: 1|-1, ...} into the model's order items. Aggregates that
 * are sorted on but not selected are brought back into the group stage.
 */
class OrderByVisitor extends NodeVisitor {

    private final QueryModel model;
    private final List items = new ArrayList();

    OrderByVisitor(QueryModel model) {
        this.model = model;
    }

    @Override
    void visitEntry(OperationKey keyNode, Expression valueExpression) {
        if (!(keyNode instanceof FieldKey)) {
            throw new IllegalArgumentException("ORDER BY supports only fields and aggregate functions");
        }
        Expression field = ((FieldKey) keyNode).getExpression();
        if (field instanceof AggregateFunction) {
            model.setAggregates(Collections.singleton(field));
        }
        Integer direction = ((Number) valueExpression.getValue()).intValue();
        items.add(new Pair(field, direction));
    }

    @Override
    void exitOperation(Operation operation) {
        model.setOrderItems(items);
    }
}
