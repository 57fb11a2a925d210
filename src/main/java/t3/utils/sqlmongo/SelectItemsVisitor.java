package t3.utils.sqlmongo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lays the result columns out on the model: the selected items in order, and the aggregate
 * functions among them.
 */
class SelectItemsVisitor extends NodeVisitor {

    private final QueryModel model;
    private final List items = new ArrayList();
    private final Set aggregates = new LinkedHashSet();

    SelectItemsVisitor(QueryModel model) {
        this.model = model;
    }

    @Override
    void visitListElement(Expression element) {
        if (!(element instanceof Identifier) && !(element instanceof AggregateFunction)) {
            throw new IllegalArgumentException("result columns must be fields or aggregate functions, not " + element);
        }
        items.add(element);
        element.accept(this);
    }

    @Override
    void visitAggregate(AggregateFunction function) {
        aggregates.add(function);
    }

    @Override
    void exitList(ExpressionList list) {
        model.setSelectItems(items);
        model.setAggregates(aggregates);
    }
}
