package t3.utils.sqlmongo;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Sets the GROUP BY keys on the model; every key must be a field.
 */
class GroupingVisitor extends NodeVisitor {

    private final QueryModel model;
    /**
     * Repeated keys are dropped; the first mention keeps its position.
     */
    private final Set keys = new LinkedHashSet();

    GroupingVisitor(QueryModel model) {
        this.model = model;
    }

    /**
     * The key set is written to the model after the walk, so it holds every key checked.
     */
    @Override
    public void visit(Expression expression) {
        // A single key comes unwrapped from the visitor.
        if (expression instanceof ExpressionList) {
            expression.accept(this);
        } else {
            visitListElement(expression);
        }
        model.setGroupKeys(keys);
    }

    @Override
    void visitListElement(Expression element) {
        if (!(element instanceof Identifier)) {
            throw new IllegalArgumentException("GROUP BY supports only fields, not " + element);
        }
        keys.add(element);
    }
}
