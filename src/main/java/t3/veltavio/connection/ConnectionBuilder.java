package t3.veltavio.connection;

import t3.veltavio.dialect.SqlDialect;

/**
 * Prepares access to one kind of SQL server; creates the statement builder for its dialect.
 */
public interface ConnectionBuilder {

    /**
     * Each builder in this package gives a new SqlDialect on every call.
     */
    SqlDialect createStatementBuilder();
}
