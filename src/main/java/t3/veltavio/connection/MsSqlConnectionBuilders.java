package t3.veltavio.connection;

import t3.veltavio.dialect.SqlDialect;

/**
 * Connection builders for Microsoft SQL Server: bracketed names of up to 128 characters.
 */
public final class MsSqlConnectionBuilders {

    private MsSqlConnectionBuilders() {
    }

    public static ConnectionBuilder createMsSqlBuilder() {
        return () -> new SqlDialect("[", "]", 128, 128);
    }

    public static ConnectionBuilder createMsSql2016Builder() {
        // The 2016 builder gives the same dialect as the general one: brackets, 128 and 128.
        return () -> new SqlDialect("[", "]", 128, 128);
    }
}
