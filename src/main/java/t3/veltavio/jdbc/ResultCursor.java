package t3.veltavio.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.NoSuchElementException;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlExecutionException;
import t3.veltavio.column.SqlRow;

/**
 * Walks the rows of an open SQL result one at a time. Closing it closes the result and its
 * statement, not the connection.
 */
public class ResultCursor implements AutoCloseable {

    private final ResultSet result;
    private Boolean ahead;

    public ResultCursor(ResultSet result) {
        this.result = result;
    }

    /**
     * Moves to the next row unless the last one has not been taken yet.
     */
    public boolean hasNext() {
        if (ahead == null) {
            try {
                ahead = result.next();
            } catch (SQLException e) {
                throw new SqlExecutionException("Could not read the next row", e);
            }
        }
        return ahead;
    }

    /**
     * Takes the next row.
     */
    public SqlRow currentRow() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        ahead = null;
        try {
            return SqlRow.read(result);
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not read a row", e);
        }
    }

    @Override
    public void close() {
        try {
            Statement statement = result.getStatement();
            result.close();
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            Logger.warn(e, "Could not close a SQL result");
        }
    }
}
