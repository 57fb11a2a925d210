package t3.utils.sqlmongo;

import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * field BETWEEN low AND high, both ends included: {field: {"$gte": low, "$lte": high}}.
 */
public class BetweenOperation extends Operation {

    private final Expression field;
    private final boolean expressionForm;

    public BetweenOperation(Expression field, Expression low, Expression high, boolean expressionForm) {
        super(entries(field, low, high, expressionForm));
        this.field = field;
        this.expressionForm = expressionForm;
    }

    private static List<Pair<OperationKey, Expression>> entries(Expression field, Expression low, Expression high, boolean expressionForm) {
        if (expressionForm) {
            return ofOperator("$and", new ExpressionList(List.of(
                    compare(field, "$gte", low, true), compare(field, "$lte", high, true)))).getEntries();
        }
        return ofField(field, merge(List.of(ofOperator("$gte", low), ofOperator("$lte", high)))).getEntries();
    }

    /** NOT BETWEEN: {field: {"$not": {"$gte": low, "$lte": high}}}. */
    public Operation negate() {
        if (expressionForm) {
            return ofOperator("$not", new ExpressionList(List.of(this)));
        }
        return ofField(field, ofOperator("$not", getEntries().get(0).getSecond()));
    }
}
