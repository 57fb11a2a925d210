package t3.veltavio.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import com.google.common.base.Strings;

import app.utils.connman.ConnectionConfig;
import app.veltavio.SqlFormat;

/**
 * A saved SQL connection: the kind of server (its dialect), host, port, database, user and secret
 * from {@link ConnectionConfig}, plus the default schema. Opens a JDBC connection on request.
 */
public class SqlConnection extends ConnectionConfig implements DatabaseConnection {

    private SqlFormat databaseType = SqlFormat.MYSQL;
    private String defaultSchema = "";

    public SqlConnection() {
        // The port starts at the default for MySQL, the starting type.
        port = databaseType.getDefaultPort();
    }

    /** The kind of SQL server; a new type also takes that server's default port. */
    public void setDatabaseType(final SqlFormat databaseType) {
        this.databaseType = databaseType;
        // Changing the type overwrites any port set earlier, so set the type first and a custom
        // port after it.
        this.port = databaseType.getDefaultPort();
    }

    public SqlFormat getDatabaseType() {
        return databaseType;
    }

    /** The SQL dialect spoken by the server, which is given by its type. */
    public SqlFormat getDialect() {
        return databaseType;
    }

    /** The kind of SQL server; the same as {@link #getDatabaseType()}. */
    public SqlFormat getFormat() {
        return databaseType;
    }

    public String getDefaultSchema() {
        return defaultSchema;
    }

    public void setDefaultSchema(final String defaultSchema) {
        // Null is stored as empty, which openConnection treats as no default schema.
        this.defaultSchema = Strings.nullToEmpty(defaultSchema);
    }

    /** The name, and with details also the server type and address, e.g. "db1 (MySQL Server, bob@host:3306/shop)". */
    public String describe(final boolean withDetails) {
        if (!withDetails) {
            return getName();
        }
        String user = Strings.isNullOrEmpty(username) ? "" : username + "@";
        String db = Strings.isNullOrEmpty(databaseName) ? "" : "/" + databaseName;
        // A missing user or database drops its part. A null host prints as "null".
        return getName() + " (" + databaseType.getDisplayName() + ", " + user + host + ":" + port + db + ")";
    }

    /** The JDBC URL of the server for the driver of its type. */
    public String getJdbcUrl() {
        // A null database counts as empty. Only the SQL Server and Sybase forms then leave it out;
        // the others end in a bare "/".
        String db = Strings.nullToEmpty(databaseName);
        switch (databaseType.getDriverInfo()) {
            case MSSQL_DRIVER:
                // SQL Server takes the database as a property after a semicolon.
                return "jdbc:sqlserver://" + host + ":" + port + (db.isEmpty() ? "" : ";databaseName=" + db);
            case ORACLE_DRIVER:
                return "jdbc:oracle:thin:@//" + host + ":" + port + "/" + db;
            case POSTGRE_DRIVER:
                return "jdbc:postgresql://" + host + ":" + port + "/" + db;
            case SYBASE:
                return "jdbc:sybase:Tds:" + host + ":" + port + (db.isEmpty() ? "" : "/" + db);
            case DB2_DRIVER:
                return "jdbc:db2://" + host + ":" + port + "/" + db;
            case MYSQL_DRIVER:
            default:
                // MySQL, and any driver kind not listed, use the MariaDB URL scheme.
                return "jdbc:mariadb://" + host + ":" + port + "/" + db;
        }
    }

    /** Opens a new JDBC connection with the saved user and password; the caller closes it. */
    public Connection openConnection() throws SQLException {
        Properties props = new Properties();
        if (!Strings.isNullOrEmpty(username)) {
            props.setProperty("user", username);
        }
        // The password property is set only when one is saved. Otherwise no password is sent.
        if (hasPassword()) {
            props.setProperty("password", password.withChars(String::new));
        }
        Connection connection = DriverManager.getConnection(getJdbcUrl(), props);
        if (!Strings.isNullOrEmpty(defaultSchema)) {
            // Applied on every new connection, so each one starts in the saved schema.
            connection.setSchema(defaultSchema);
        }
        return connection;
    }
}
