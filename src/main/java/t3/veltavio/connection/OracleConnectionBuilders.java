package t3.veltavio.connection;

import t3.veltavio.dialect.SqlDialect;

/**
 * Connection builders for Oracle: double-quoted names, 30 characters long before 12.2 and 128 from 12.2 on.
 */
public final class OracleConnectionBuilders {

    private OracleConnectionBuilders() {
    }

    public static ConnectionBuilder createOracleBuilder() {
        return () -> new SqlDialect("\"", "\"", 30, 30);
    }

    public static ConnectionBuilder createOracle12cBuilder() {
        // The 12c builder still uses the 30-character limit. Only the 12.2 builder raises it to
        // 128.
        return () -> new SqlDialect("\"", "\"", 30, 30);
    }

    public static ConnectionBuilder createOracle12_2cPlusBuilder() {
        return () -> new SqlDialect("\"", "\"", 128, 128);
    }
}
