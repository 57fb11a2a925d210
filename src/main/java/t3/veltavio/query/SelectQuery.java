package t3.veltavio.query;

import java.util.List;
import java.util.stream.Collectors;

import t3.veltavio.dialect.SqlDialect;

/**
 * A SELECT of some columns of one table, with an optional condition. The dialect quotes the names
 * and qualifies the table when the query is built.
 */
public class SelectQuery {

    private final List<String> columns;
    private String table;
    private SqlExpression where;
    /**
     * Any negative value means no limit. 0 is passed on to the dialect as a limit.
     */
    private int limit = -1;

    private SelectQuery(List<String> columns) {
        this.columns = columns;
    }

    public static SelectQuery selectList(List<String> columns) {
        return new SelectQuery(columns);
    }

    public SelectQuery from(String table) {
        this.table = table;
        return this;
    }

    /**
     * @param condition null for all rows
     */
    public SelectQuery where(SqlExpression condition) {
        this.where = condition;
        return this;
    }

    /**
     * @param rows the most rows to select, -1 for all
     */
    public SelectQuery limit(int rows) {
        this.limit = rows;
        return this;
    }

    /**
     * The statement text, with "?" where the condition's values go.
     */
    public String toSql(SqlDialect dialect) {
        // An empty column list selects "*".
        String list = columns.isEmpty() ? "*" : columns.stream().map(dialect::toIdentifier).collect(Collectors.joining(", "));
        // from() must be called first. A null table fails in toIdentifier.
        String sql = "SELECT " + list + " FROM " + dialect.toQualifiedName(table);
        sql = where == null ? sql : sql + " WHERE " + where.toSql(dialect);
        // The limit wraps the whole statement, WHERE included, e.g. "... WHERE (x) LIMIT 10" with
        // backtick quoting.
        return limit < 0 ? sql : dialect.limit(sql, limit);
    }
}
