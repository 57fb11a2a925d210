package t3.utils.sqlmongo;

import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * field IN (v1, v2, ...): {field: {"$in": [...]}}, or {"$in": [field, [...]]} in expression form.
 */
public class InOperation extends Operation {

    public InOperation(Expression field, Expression values, boolean expressionForm) {
        super(entries(field, values, expressionForm));
    }

    private static List<Pair<OperationKey, Expression>> entries(Expression field, Expression values, boolean expressionForm) {
        // A single value comes unwrapped from the visitor; $in always takes an array.
        Expression list = values instanceof ExpressionList ? values : new ExpressionList(Collections.singletonList(values));
        if (expressionForm) {
            return ofOperator("$in", new ExpressionList(List.of(field, list))).getEntries();
        }
        return ofField(field, ofOperator("$in", list)).getEntries();
    }
}
