package t3.utils.sqlmongo;

import org.bson.Document;

/**
 * Builds the HAVING filter, applied to the grouped and projected documents. Conditions built as
 * aggregation expressions (comparing two fields) are wrapped in $expr.
 */
class HavingClauseBuilder extends WhereClauseBuilder {

    private final boolean expressionForm;

    HavingClauseBuilder(QueryModel model, boolean expressionForm) {
        super(model);
        this.expressionForm = expressionForm;
    }

    @Override
    protected String getClauseName() {
        return "HAVING";
    }

    @Override
    public void apply(Expression expression) {
        expression.accept(this);
        Object result = getResult();
        // A bare field or list as the HAVING condition does not build a document and is rejected
        // here.
        if (!(result instanceof Document)) {
            throw new IllegalArgumentException(getClauseName() + " clause must have produced a document");
        }
        // MongoDB accepts aggregation expressions in a filter only inside $expr; query-form
        // conditions go in as they are.
        getModel().setHavingFilter(expressionForm ? new Document("$expr", result) : (Document) result);
    }
}
