/*
 * Lists the JDBC drivers the application can use, each with a display name, driver class name and
 * whether it ships with the application. Drivers that are not bundled also carry a download page
 * and an expected JAR file name. checkAvailable works differently for the two kinds: bundled
 * drivers are looked up on the application class path, while the others are registered through
 * JdbcDriverRegistry from JAR files the user has saved.
 */
package app.veltavio;

import java.io.IOException;

import org.pmw.tinylog.Logger;

public enum DriverType {
    MYSQL_DRIVER("MariaDB JDBC Driver", "org.mariadb.jdbc.Driver", true, null, null),
    MSSQL_DRIVER("MSSQL JDBC Driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver", true, null, null),
    /**
     * Entries with isBundled false must supply a download page and JAR name; bundled entries pass
     * null for both.
     */
    ORACLE_DRIVER("Oracle JDBC Driver", "oracle.jdbc.OracleDriver", false,
            "https://www.oracle.com/technetwork/database/application-development/jdbc/downloads/index.html", "ojdbc8.jar"),
    POSTGRE_DRIVER("PostgreSQL JDBC Driver", "org.postgresql.Driver", true, null, null),
    SYBASE("Sybase JDBC Driver", "com.sybase.jdbc4.jdbc.SybDriver", false,
            "https://developers.sap.com/trials-downloads.html?search=jdbc", "jconn4.jar"),
    DB2_DRIVER("IBM DB2 JDBC Driver", "com.ibm.db2.jcc.DB2Driver", false,
            "https://www.ibm.com/support/pages/node/387577", "db2jcc4.jar");
    private final String displayName;
    private final String className;
    private final boolean isBundled;
    private final String downloadPage;
    /**
     * Unlike the other fields this one is not final, and enum constants exist once per class
     * loader, so setJarFileName changes the value everywhere the constant is used.
     */
    private String jarFileName;

    DriverType(String displayName, String className, boolean isBundled, String downloadPage, String jarFileName) {
        this.displayName = displayName;
        this.className = className;
        this.isBundled = isBundled;
        this.downloadPage = downloadPage;
        this.jarFileName = jarFileName;
    }

    public String getClassName() {
        return className;
    }

    public boolean isBundled() {
        return isBundled;
    }

    /**
     * Returns true only when the driver class can be reached; failures are reported as false
     * rather than thrown.
     */
    public boolean checkAvailable() {
        if (!isBundled) {
            try {
                // The registry first checks DriverManager for an already registered wrapper, then
                // tries each saved JAR for this type; an I/O failure while listing saved JARs is
                // logged and reported as unavailable.
                return JdbcDriverRegistry.getInstance().loadDriver(this);
            } catch (IOException e) {
                Logger.error(e);
                return false;
            }
        }
        try {
            // Any exception from the lookup, including ClassNotFoundException, makes the driver
            // count as unavailable.
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDownloadPage() {
        return downloadPage;
    }

    public String getJarFileName() {
        return jarFileName;
    }

    public void setJarFileName(String jarFileName) {
        this.jarFileName = jarFileName;
    }
}
