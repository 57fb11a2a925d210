/*
 * Hands out JDBC connections; SqliteDatabase implements it by lending its pooled connection.
 */
package app.history.pool;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionSource {
    Connection getConnection() throws SQLException;
}
