package t3.veltavio.connection;

import t3.veltavio.dialect.SqlDialect;

/**
 * Connection builders for PostgreSQL: double-quoted names of up to 63 characters.
 */
public final class PostgreSqlConnectionBuilders {

    private PostgreSqlConnectionBuilders() {
    }

    public static ConnectionBuilder createPostgreBuilder() {
        return () -> new SqlDialect("\"", "\"", 63, 63);
    }

    public static ConnectionBuilder createPostgre92Builder() {
        return () -> new SqlDialect("\"", "\"", 63, 63);
    }
}
