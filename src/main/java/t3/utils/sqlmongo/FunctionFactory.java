package t3.utils.sqlmongo;

import java.util.Collections;
import java.util.Set;

/**
 * Makes the expression of an SQL function call. Only the aggregate functions have a MongoDB
 * counterpart.
 */
final class FunctionFactory {

    private static final Set<String> AGGREGATES = Set.of("AVG", "COUNT", "MAX", "MIN", "STDEV", "STDEVP", "SUM");

    private FunctionFactory() {
    }

    /** args is an ExpressionList, a single unwrapped argument, or null for no arguments. */
    static Expression create(Identifier name, Expression args) {
        // Names match regardless of case, e.g. sum and SUM both become SUM.
        String function = name.getName().toUpperCase();
        if (!AGGREGATES.contains(function)) {
            throw new IllegalArgumentException("function " + name.getName() + " is not supported");
        }
        ExpressionList list;
        // No arguments becomes an empty list and one unwrapped argument a one-element list, so
        // AggregateFunction.create always receives a list.
        if (args == null) {
            list = new ExpressionList(Collections.emptyList());
        } else if (args instanceof ExpressionList) {
            list = (ExpressionList) args;
        } else {
            list = new ExpressionList(Collections.singletonList(args));
        }
        return AggregateFunction.create(function, list);
    }
}
