/*
 * A unit of work that returns a value and may throw SQLException.
 */
package t3.db.transaction;

import java.sql.SQLException;

public interface SqlCallable<T> {
    T call() throws SQLException;
}
