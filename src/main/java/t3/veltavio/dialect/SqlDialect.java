package t3.veltavio.dialect;

import java.util.List;

import com.google.common.base.Strings;

import app.veltavio.ParameterizedSql;
import app.veltavio.SqlCommand;
import t3.veltavio.query.SelectQuery;

/**
 * How one SQL dialect writes names: the quote characters around an identifier and the longest
 * table and column names it accepts. Names may be qualified by a catalog and schema.
 */
public class SqlDialect {

    /**
     * The quote characters also pick the row-limit syntax in limit(String, int).
     */
    private final String openQuote;
    private final String closeQuote;
    private final int maxTableNameLength;
    private final int maxColumnNameLength;
    /**
     * Null means that part is left out of qualified names. Only setCatalogAndSchema changes these.
     */
    private String catalog;
    private String schema;

    public SqlDialect(String openQuote, String closeQuote, int maxTableNameLength, int maxColumnNameLength) {
        this.openQuote = openQuote;
        this.closeQuote = closeQuote;
        this.maxTableNameLength = maxTableNameLength;
        this.maxColumnNameLength = maxColumnNameLength;
    }

    /**
     * Limits a SELECT statement to its first rows in the server's syntax: LIMIT where names are
     * quoted with backticks (MySQL, MariaDB), TOP where they are bracketed (SQL Server, Sybase),
     * FETCH FIRST otherwise.
     */
    public String limit(String select, int rows) {
        // The dialect is told apart by its opening quote character alone.
        if ("`".equals(openQuote)) {
            return select + " LIMIT " + rows;
        }
        if ("[".equals(openQuote)) {
            // Only a statement starting exactly with "SELECT " gets TOP. Any other text is
            // returned unchanged, e.g. with rows 5 "SELECT a FROM t" becomes "SELECT TOP 5 a FROM
            // t".
            return select.replaceFirst("^SELECT ", "SELECT TOP " + rows + " ");
        }
        return select + " FETCH FIRST " + rows + " ROWS ONLY";
    }

    public int getMaxTableNameLength() {
        return maxTableNameLength;
    }

    public int getMaxColumnNameLength() {
        return maxColumnNameLength;
    }

    /**
     * Quotes a name; a closing quote character inside it is doubled, e.g. a"b becomes "a""b".
     */
    public String toIdentifier(String name) {
        // With brackets the closing one is doubled, e.g. a]b becomes [a]]b].
        return openQuote + name.replace(closeQuote, closeQuote + closeQuote) + closeQuote;
    }

    /**
     * Catalog and schema that later qualified names are placed in; null or empty leaves one out.
     */
    public void setCatalogAndSchema(String catalog, String schema) {
        // An empty string is stored as null, so no empty quoted part is ever written.
        this.catalog = Strings.emptyToNull(catalog);
        this.schema = Strings.emptyToNull(schema);
    }

    /**
     * The quoted table name, preceded by the quoted catalog and schema that are set.
     */
    public String toQualifiedName(String table) {
        StringBuilder sb = new StringBuilder();
        if (catalog != null) {
            sb.append(toIdentifier(catalog)).append('.');
        }
        if (schema != null) {
            sb.append(toIdentifier(schema)).append('.');
        }
        return sb.append(toIdentifier(table)).toString();
    }

    /**
     * The query as this dialect writes it; its values are bound as parameters when it runs.
     */
    public ParameterizedSql build(SelectQuery query) {
        // The text is made once, here. A later setCatalogAndSchema does not change SQL already
        // built.
        String sql = query.toSql(this);
        return new ParameterizedSql() {
            @Override
            public SqlCommand bindList(List values) {
                // The values go with the text as given. Their order must follow the order of the
                // "?" placeholders.
                return new SqlCommand(sql, values);
            }

            @Override
            public String toSqlString() {
                return sql;
            }
        };
    }
}
