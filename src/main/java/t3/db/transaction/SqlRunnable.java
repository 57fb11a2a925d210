/*
 * A unit of work with no result that may throw SQLException.
 */
package t3.db.transaction;

import java.sql.SQLException;

public interface SqlRunnable {
    void run() throws SQLException;
}
