package t3.veltavio.connection;

import t3.veltavio.dialect.SqlDialect;

/**
 * Connection builders for IBM DB2: double-quoted names of up to 128 characters.
 */
public final class Db2ConnectionBuilders {

    private Db2ConnectionBuilders() {
    }

    public static ConnectionBuilder createDb2Builder() {
        // The same character opens and closes a name, and both limits are 128.
        return () -> new SqlDialect("\"", "\"", 128, 128);
    }
}
