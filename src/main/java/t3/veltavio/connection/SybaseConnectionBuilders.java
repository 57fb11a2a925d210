package t3.veltavio.connection;

import t3.veltavio.dialect.SqlDialect;

/**
 * Connection builders for Sybase ASE: bracketed names of up to 255 characters.
 */
public final class SybaseConnectionBuilders {

    private SybaseConnectionBuilders() {
    }

    public static ConnectionBuilder createSybaseBuilder() {
        // Square brackets quote names, and both limits are 255.
        return () -> new SqlDialect("[", "]", 255, 255);
    }
}
