package t3.veltavio.connection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import app.veltavio.SqlCommand;
import app.veltavio.SqlExecutionException;
import app.veltavio.SqlFormat;

/**
 * An open JDBC connection to a SQL server, as an export writes through it: choosing the target
 * database, running statements in batches with their values as parameters, and committing. SQL
 * failures come as {@link SqlExecutionException}.
 */
public class MetadataSource {

    private final Connection connection;
    private final SqlFormat format;

    public MetadataSource(Connection connection, SqlFormat format) {
        this.connection = connection;
        this.format = format;
    }

    public SqlFormat getFormat() {
        return format;
    }

    /**
     * Makes the named database (or, on servers where a connection stays in one database, the
     * named schema) the default for unqualified names.
     */
    public void useDatabase(String name) {
        try {
            if (format.isPostgres() || format.isOracle() || format.isDB2()) {
                connection.setSchema(name);
            } else {
                connection.setCatalog(name);
            }
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not use database " + name, e);
        }
    }

    public void setAutoCommit(boolean autoCommit) {
        try {
            connection.setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not set auto-commit", e);
        }
    }

    public DatabaseMetaData getMetaData() {
        try {
            return connection.getMetaData();
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not read the server's metadata", e);
        }
    }

    /**
     * Runs the commands in order, each with its values bound.
     *
     * @return The number of rows they changed
     */
    public int executeBatch(List commands) {
        int updated = 0;
        for (Object item : commands) {
            SqlCommand command = (SqlCommand) item;
            try (PreparedStatement statement = connection.prepareStatement(command.getSql())) {
                command.bind(statement);
                updated += Math.max(0, statement.executeUpdate());
            } catch (SQLException e) {
                throw new SqlExecutionException(command.getSql(), e.getMessage(), e);
            }
        }
        return updated;
    }

    public void commit() {
        try {
            connection.commit();
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not commit", e);
        }
    }

    void close() throws SQLException {
        connection.close();
    }
}
