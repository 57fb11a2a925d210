package t3.veltavio.query;

import t3.veltavio.dialect.SqlDialect;

/**
 * A condition of a WHERE clause, written with "?" placeholders for its values.
 */
public interface SqlExpression {

    /**
     * The "?" placeholders are bound in the order they appear in this text.
     */
    String toSql(SqlDialect dialect);
}
