package t3.utils.sqlmongo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of expressions, e.g. the result columns, the values of IN or the operands of
 * AND; written to MongoDB as an array.
 */
public class ExpressionList extends Expression {

    public ExpressionList(Collection expressions) {
        // The elements are copied, so later changes to the passed collection do not reach this
        // list, and callers cannot change it.
        super(Collections.unmodifiableList(new ArrayList(expressions)));
    }

    public List<Expression> getExpressions() {
        return (List<Expression>) getValue();
    }

    public int size() {
        return getExpressions().size();
    }

    public Expression getExpression(int index) {
        return getExpressions().get(index);
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.enterList(this);
        for (Expression e : getExpressions()) {
            visitor.visitListElement(e);
        }
        visitor.exitList(this);
    }

    @Override
    public String toString() {
        return getExpressions().toString();
    }
}
