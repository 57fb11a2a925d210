package t3.utils.export.sql;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.veltavio.SqlExecutionException;
import t3.veltavio.model.Connection;
import t3.veltavio.model.Table;

/**
 * Connects to the SQL server of a table tree in the background and reads the server's table
 * metadata over that one JDBC connection, until it is closed.
 */
class DatabaseConnector {

    private final Connection connection;

    /** Completes with true once connected, with false when connecting failed. */
    private final CompletableFuture<Boolean> connected = new CompletableFuture<>();

    private volatile java.sql.Connection jdbc;
    private volatile SQLException failure;

    DatabaseConnector(Connection connection) {
        this.connection = connection;
        new NamedThread(this::connect, DatabaseConnector.class.getSimpleName() + " - connect").start();
    }

    private void connect() {
        try {
            java.sql.Connection opened = connection.open();
            jdbc = opened;
            connected.complete(true);
        } catch (SQLException e) {
            Logger.warn(e, "Could not connect to {}", connection.getMetaData().getName());
            failure = e;
            connected.complete(false);
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not connect to {}", connection.getMetaData().getName());
            failure = new SQLException(e);
            connected.complete(false);
        }
    }

    /**
     * The connection attempt: true once connected, false when it failed.
     */
    CompletableFuture connectionFuture() {
        return connected;
    }

    Connection getConnection() {
        return connection;
    }

    /**
     * Waits for the connection attempt and returns the open connection.
     */
    private java.sql.Connection jdbc() {
        connected.join();
        if (jdbc == null) {
            throw new SqlExecutionException("Could not connect to " + connection.getMetaData().describe(true), failure);
        }
        return jdbc;
    }

    /**
     * The catalog the connection is in, null where the server has none.
     */
    synchronized String getCatalog() {
        try {
            return jdbc().getCatalog();
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * The schema the connection is in, null where the server or driver does not tell.
     */
    synchronized String getSchema() {
        try {
            return jdbc().getSchema();
        } catch (SQLException | AbstractMethodError e) {
            return null;
        }
    }

    /**
     * The table types the server knows, e.g. "TABLE" and "VIEW".
     */
    synchronized List<String> getTableTypes() {
        List<String> types = new ArrayList<>();
        try (ResultSet rs = jdbc().getMetaData().getTableTypes()) {
            while (rs.next()) {
                types.add(rs.getString("TABLE_TYPE").trim());
            }
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not read the table types", e);
        }
        return types;
    }

    /**
     * The tables of one type in the catalog and schema (null for any), each with its column names.
     */
    synchronized List<Table> getTables(String catalog, String schema, String tableType) {
        try {
            DatabaseMetaData meta = jdbc().getMetaData();
            Map<String, String[]> found = new LinkedHashMap<>();
            try (ResultSet rs = meta.getTables(catalog, schema, "%", new String[] {tableType})) {
                while (rs.next()) {
                    String[] place = {rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME")};
                    found.put(String.join("\u0000", nullToEmpty(place)), place);
                }
            }
            Map<String, List<String>> columns = new LinkedHashMap<>();
            if (!found.isEmpty()) {
                try (ResultSet rs = meta.getColumns(catalog, schema, "%", "%")) {
                    while (rs.next()) {
                        String[] place = {rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME")};
                        columns.computeIfAbsent(String.join("\u0000", nullToEmpty(place)), k -> new ArrayList<>())
                                .add(rs.getString("COLUMN_NAME"));
                    }
                }
            }
            List<Table> tables = new ArrayList<>();
            found.forEach((key, place) -> tables.add(new Table(place[0], place[1], place[2], tableType, columns.get(key))));
            return tables;
        } catch (SQLException e) {
            throw new SqlExecutionException("Could not read the tables of type " + tableType, e);
        }
    }

    /**
     * Closes the connection once the connection attempt has ended; the tree reads nothing after.
     */
    synchronized void close() {
        connected.join();
        if (jdbc != null) {
            try {
                jdbc.close();
            } catch (SQLException e) {
                Logger.warn(e, "Could not close the connection to {}", connection.getMetaData().getName());
            }
        }
    }

    private static String[] nullToEmpty(String[] parts) {
        String[] out = new String[parts.length];
        for (int i = 0; i < parts.length; i++) {
            out[i] = parts[i] == null ? "" : parts[i];
        }
        return out;
    }
}
