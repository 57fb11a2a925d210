/*
 * Enumerates the SQL servers the application can target. Each constant carries a display name, a
 * supplier of its ConnectionBuilder, seven capability flags, a driver type and a default port.
 * Callers pick a format by name through fromString, query its flags or family through the is*
 * methods, and create connection and dialect builders from it. The static filters list formats by
 * capability, and visit lets code branch per constant. Adding a constant means adding a case in
 * visit and a matching visitor method.
 */
package app.veltavio;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.common.license.AppContext;
import t3.veltavio.connection.ConnectionBuilder;
import t3.veltavio.connection.Db2ConnectionBuilders;
import t3.veltavio.connection.MsSqlConnectionBuilders;
import t3.veltavio.connection.MySqlConnectionBuilders;
import t3.veltavio.connection.OracleConnectionBuilders;
import t3.veltavio.connection.SybaseConnectionBuilders;
import t3.veltavio.connection.PostgreSqlConnectionBuilders;
import t3.veltavio.dialect.SqlDialect;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.Lifecycle;

/**
 * This describes target SQL server formats.
 *
 */
public enum SqlFormat implements Lifecycle {
    /**
     * Differs from MYSQL_5_7 only in its builder and in lacking the JSON type flag. The same holds
     * for MSSQL, ORACLE and POSTGRE against their versioned siblings.
     */
    MYSQL(
            "MySQL Server",
            MySqlConnectionBuilders::createMySqlBuilder,
            false,
            // cascade drop not supported for DROP TABLE
            false,
            false,
            true,
            true,
            true,
            true,
            DriverType.MYSQL_DRIVER,
            3306),

    MYSQL_5_7(
            "MySQL Server 5.7 (or higher)",
            MySqlConnectionBuilders::createMySql57Builder,
            true,
            false,
            false,
            true,
            true,
            true,
            true,
            DriverType.MYSQL_DRIVER,
            3306),

    /**
     * Same flags as MYSQL; only the driver type and port 1433 differ.
     */
    MSSQL(
            "Microsoft SQL Server",
            MsSqlConnectionBuilders::createMsSqlBuilder,
            false,
            false,
            false,
            true,
            true,
            true,
            true,
            DriverType.MSSQL_DRIVER,
            1433),

    MSSQL_2016(
            "Microsoft SQL Server 2016 (or higher)",
            MsSqlConnectionBuilders::createMsSql2016Builder,
            true,
            false,
            false,
            true,
            true,
            true,
            true,
            DriverType.MSSQL_DRIVER,
            1433),

    /**
     * Supports explicit cascading drop, as do all three Oracle constants and both PostgreSQL
     * constants.
     */
    ORACLE(
            "Oracle Database",
            OracleConnectionBuilders::createOracleBuilder,
            false,
            true,
            false,
            true,
            true,
            true,
            true,
            DriverType.ORACLE_DRIVER,
            1521),

    ORACLE_12C(
            "Oracle Database 12c and 12.1c",
            OracleConnectionBuilders::createOracle12cBuilder,
            true,
            true,
            false,
            true,
            true,
            true,
            true,
            DriverType.ORACLE_DRIVER,
            1521),

    /**
     * Same flags as ORACLE_12C; only the builder and display name differ.
     */
    ORACLE_12_2C_PLUS(
            "Oracle Database 12.2c (or higher)",
            OracleConnectionBuilders::createOracle12_2cPlusBuilder,
            true,
            true,
            false,
            true,
            true,
            true,
            true,
            DriverType.ORACLE_DRIVER,
            1521),

    POSTGRE(
            "PostgreSQL",
            PostgreSqlConnectionBuilders::createPostgreBuilder,
            false,
            true,
            false,
            true,
            true,
            true,
            true,
            DriverType.POSTGRE_DRIVER,
            5432),

    POSTGRE_9_2(
            "PostgreSQL 9.2 (or higher)",
            PostgreSqlConnectionBuilders::createPostgre92Builder,
            true,
            true,
            false,
            true,
            true,
            true,
            true,
            DriverType.POSTGRE_DRIVER,
            5432),

    /**
     * The only constant with migration to SQL off. With DB2 it is one of two without SQL export,
     * so availableMigrationExportFormats and availableExportFormats both leave it out.
     */
    SYBASE(
            "Sybase",
            SybaseConnectionBuilders::createSybaseBuilder,
            false,
            // cascade drop not supported for DROP TABLE
            false,
            false,
            false,
            true,
            true,
            false,
            DriverType.SYBASE,
            5000),

    /**
     * The only constant with implicit cascading drop. SQL import and export are both off, so
     * availableSqlImportFormats and availableExportFormats omit it.
     */
    DB2(
            "IBM DB2",
            Db2ConnectionBuilders::createDb2Builder,
            false,
            false,
            true,
            true,
            true,
            false,
            false,
            DriverType.DB2_DRIVER,
            50000);

    private final String displayName;
    /**
     * A raw Supplier: createConnectionBuilder casts each result to ConnectionBuilder, so a
     * supplier yielding anything else fails there with ClassCastException.
     */
    private final Supplier sqlConnectionBuilderSupplier;
    /**
     * Set only for the five versioned constants MYSQL_5_7, MSSQL_2016, ORACLE_12C,
     * ORACLE_12_2C_PLUS and POSTGRE_9_2.
     */
    private final boolean jsonTypeSupported;
    private final boolean cascadeDropTableExplicitlySupported;
    private final boolean cascadeDropTableImplicitlySupported;
    private final boolean migrationToSql;
    private final boolean migrationFromSql;
    private final boolean sqlImport;
    private final boolean sqlExport;
    private final DriverType driverInfo;
    private final int defaultPort;

    /**
     * The boolean arguments follow the field order: JSON type, explicit cascade, implicit cascade,
     * migration to SQL, migration from SQL, SQL import, SQL export.
     */
    SqlFormat(
            String displayName,
            Supplier sqlConnectionBuilderSupplier,
            boolean jsonTypeSupported,
            boolean cascadeDropTableExplicitlySupported,
            boolean cascadeDropTableImplicitlySupported,
            boolean migrationToSql,
            boolean migrationFromSql,
            boolean sqlImport,
            boolean sqlExport,
            DriverType driverInfo,
            int defaultPort) {
        this.displayName = displayName;
        this.sqlConnectionBuilderSupplier = sqlConnectionBuilderSupplier;
        this.jsonTypeSupported = jsonTypeSupported;
        this.cascadeDropTableExplicitlySupported = cascadeDropTableExplicitlySupported;
        this.cascadeDropTableImplicitlySupported = cascadeDropTableImplicitlySupported;
        this.migrationToSql = migrationToSql;
        this.migrationFromSql = migrationFromSql;
        this.sqlImport = sqlImport;
        this.sqlExport = sqlExport;
        this.driverInfo = driverInfo;
        this.defaultPort = defaultPort;
    }

    public ConnectionBuilder createConnectionBuilder() {
        // Invokes the supplier anew on each call rather than caching a builder.
        return (ConnectionBuilder) sqlConnectionBuilderSupplier.get();
    }

    public SqlDialect createStatementBuilder() {
        // Builds a connection builder only to ask it for the dialect.
        return createConnectionBuilder().createStatementBuilder();
    }

    public boolean isJsonTypeSupported() {
        return jsonTypeSupported;
    }

    public boolean isCascadeDropTableExplicitlySupported() {
        return cascadeDropTableExplicitlySupported;
    }

    public boolean isCascadeDropTableImplicitlySupported() {
        return cascadeDropTableImplicitlySupported;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getDisplayNameWithLicenseRestriction() {
        AppContext appContext = AppInfo.getAppContext();
        // DB2, the three Oracle constants and SYBASE get the enterprise edition label appended
        // when the application context is unlicensed. Every other constant, and any licensed run,
        // returns the plain display name.
        return (isDB2() || isOracle() || isSybase())
                        && !appContext.isLicensed()
                ? this.displayName + " - Acme Workbench " + Edition.ENTERPRISE.displayString()
                : this.displayName;
    }

    public int getDefaultPort() {
        return this.defaultPort;
    }

    public DriverType getDriverInfo() {
        return this.driverInfo;
    }

    public static List getJdbcSupportedFormats() {
        // Keeps declaration order and only the formats whose driver type reports itself available.
        // The result is wrapped read-only and is recomputed on every call.
        return Collections.unmodifiableList(
                Stream.of(values()).filter(SqlFormat::checkDriverAvailable).collect(Collectors.toList()));
    }

    public boolean checkDriverAvailable() {
        return this.driverInfo.checkAvailable();
    }

    public static SqlFormat fromString(String value) {
        for (SqlFormat format : values()) {
            // Matches constant names ignoring case, so "oracle_12c" gives ORACLE_12C; display
            // names such as "PostgreSQL" do not match.
            if (format.toString().equalsIgnoreCase(value)) {
                return format;
            }
        }
        // Any unmatched or null value falls back to MYSQL, e.g. "postgres" gives MYSQL because the
        // constant is named POSTGRE.
        return MYSQL;
    }

    public Object visit(SqlFormatVersionVisitor visitor) {
        switch (this) {
            case MYSQL:
                return visitor.forMySql();
            case MYSQL_5_7:
                return visitor.forMySql57();
            case MSSQL:
                return visitor.forMsSql();
            case MSSQL_2016:
                return visitor.forMsSql2016();
            case ORACLE:
                return visitor.forOracle();
            case ORACLE_12C:
                return visitor.forOracle12c();
            case ORACLE_12_2C_PLUS:
                return visitor.forOracle12_2cPlus();
            case POSTGRE:
                return visitor.forPostgre();
            case POSTGRE_9_2:
                return visitor.forPostgre9_2();
            case SYBASE:
                return visitor.forSybase();
            case DB2:
                return visitor.forDb2();
            default:
                // Reached by no current constant, since each of the eleven has a case; a constant
                // added without one ends here.
                throw new IllegalArgumentException("Unhandled SQL format.");
        }
    }

    public boolean isOracle() {
        // Each family check groups the versioned constants with their base one, e.g.
        // ORACLE_12_2C_PLUS counts as Oracle.
        return this == ORACLE || this == ORACLE_12C || this == ORACLE_12_2C_PLUS;
    }

    public boolean isMySQL() {
        return this == MYSQL || this == MYSQL_5_7;
    }

    public boolean isMSSQL() {
        return this == MSSQL || this == MSSQL_2016;
    }

    public boolean isSybase() {
        return this == SYBASE;
    }

    public boolean isPostgres() {
        return this == POSTGRE || this == POSTGRE_9_2;
    }

    public boolean isDB2() {
        return this == DB2;
    }

    public boolean supportsMigrationFromSql() {
        return migrationFromSql;
    }

    public boolean supportsMigrationToSql() {
        return migrationToSql;
    }

    public boolean supportsSqlExport() {
        return sqlExport;
    }

    public boolean supportsSqlImport() {
        return sqlImport;
    }

    public static List<SqlFormat> availableExportFormats() {
        // Returns every constant except SYBASE and DB2.
        return Arrays.stream(values()).filter(SqlFormat::supportsSqlExport).collect(Collectors.toList());
    }

    public static List<SqlFormat> availableMigrationExportFormats() {
        // Returns all constants but SYBASE.
        return Arrays.stream(values()).filter(SqlFormat::supportsMigrationToSql).collect(Collectors.toList());
    }

    public static Collection availableSqlImportFormats() {
        // Returns all constants but DB2.
        return Arrays.stream(values()).filter(SqlFormat::supportsSqlImport).collect(Collectors.toList());
    }

    public static Collection availableMigrationImportFormats() {
        // Every constant has migration from SQL set, so this returns all eleven in declaration
        // order.
        return Arrays.stream(values()).filter(SqlFormat::supportsMigrationFromSql).collect(Collectors.toList());
    }
}
