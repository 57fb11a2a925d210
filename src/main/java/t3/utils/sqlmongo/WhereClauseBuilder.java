/*
 * Turns a WHERE expression tree into a BSON Document stored on the query model. apply walks the
 * tree through the visit callbacks below, which push values and open operators through inherited
 * ClauseBuilder methods. It then requires the final result to be a Document before calling
 * setWhere.
 */
package t3.utils.sqlmongo;

import org.apache.commons.lang3.NotImplementedException;
import org.bson.Document;

public class WhereClauseBuilder extends ClauseBuilder {
    @Override
    protected String getClauseName() {
        return "WHERE";
    }

    public WhereClauseBuilder(QueryModel model) {
        super(model);
    }

    public void apply(Expression expression) {
        expression.accept(this);
        Object result = getResult();
        // A non-Document result, such as a bare value, fails here before the model's where clause
        // is set.
        if (!(result instanceof Document)) {
            throw new IllegalArgumentException(getClauseName() + " clause must have produced a document");
        }
        getModel().setWhere((Document) result);
    }

    @Override
    void visitValue(LiteralValue value) {
        // Only a JSON object literal may stand alone as the whole clause; at depth 0 any other
        // constant is rejected, while nested literals push their raw value.
        if (getDepth() == 0 && !(value instanceof JsonObjectLiteral)) {
            throw new IllegalArgumentException(getClauseName()
                    + " clause must be an expression or a JSON object, not a constant value");
        }
        push(value.getValue());
    }

    @Override
    void visitIdentifier(Identifier identifier) {
        // A bare identifier at depth 0 is rejected; nested identifiers mark the model as using
        // field comparison and push the field reference.
        if (getDepth() == 0) {
            throw new IllegalArgumentException(getClauseName() + " clause may not be just an identifier");
        }
        if (identifier != null) {
            getModel().setFieldComparison(true);
            push(identifier.getFieldReference());
            return;
        }
        throw new NotImplementedException(getClauseName() + " clause does not currently support comparison with " + identifier);
    }

    @Override
    void visitResolved(ResolvedExpression expression, Expression parent) {
        push(expression.getValue());
    }

    @Override
    void visitOperator(OperatorExpression expression, Expression parent) {
        beginOperator(expression.getOperator());
        push(expression.getOperands());
    }
}
