package t3.veltavio.query;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds the conditions of a query; every value is a "?" placeholder, bound when the query runs.
 */
public final class SqlExpressions {

    private SqlExpressions() {
    }

    /**
     * The columns each equal to a value, e.g. ("a" = ? AND "b" = ?).
     */
    public static SqlExpression toColumnList(List<String> columns) {
        // With columns a and b this gives ("a" = ? AND "b" = ?). An empty list gives "()".
        return dialect -> columns.stream().map(c -> dialect.toIdentifier(c) + " = ?")
                .collect(Collectors.joining(" AND ", "(", ")"));
    }

    /**
     * Any one of the expressions, e.g. (x) OR (y); the placeholders follow in list order.
     */
    public static SqlExpression expressionList(List<SqlExpression> expressions) {
        // An empty list also gives "()". The values follow expression by expression, then column
        // by column within each.
        return dialect -> expressions.stream().map(e -> e.toSql(dialect)).collect(Collectors.joining(" OR ", "(", ")"));
    }
}
