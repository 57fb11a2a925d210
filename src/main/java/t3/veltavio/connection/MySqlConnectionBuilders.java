package t3.veltavio.connection;

import t3.veltavio.dialect.SqlDialect;

/**
 * Connection builders for MySQL and MariaDB: back-quoted names of up to 64 characters.
 */
public final class MySqlConnectionBuilders {

    private MySqlConnectionBuilders() {
    }

    public static ConnectionBuilder createMySqlBuilder() {
        return () -> new SqlDialect("`", "`", 64, 64);
    }

    public static ConnectionBuilder createMySql57Builder() {
        // The 5.7 builder gives the same dialect as the general one: back quotes, 64 and 64.
        return () -> new SqlDialect("`", "`", 64, 64);
    }
}
