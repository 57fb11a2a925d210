package t3.veltavio.model;

import java.sql.SQLException;

import t3.veltavio.connection.SqlConnection;

/**
 * A SQL server that a tree or import reads from: its saved settings, which tell the kind of
 * server, and the opening of JDBC connections to it.
 */
public class Connection {

    /**
     * These are the settings only. No JDBC connection is held here.
     */
    private final SqlConnection settings;

    public Connection(SqlConnection settings) {
        this.settings = settings;
    }

    /**
     * The saved settings of the server, which give its format (the kind of server).
     */
    public SqlConnection getMetaData() {
        return settings;
    }

    /**
     * Opens a new JDBC connection to the server; the caller closes it.
     */
    public java.sql.Connection open() throws SQLException {
        // Every call opens a new connection. None is cached or reused.
        return settings.openConnection();
    }
}
