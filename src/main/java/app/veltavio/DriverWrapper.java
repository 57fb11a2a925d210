/*
 * Wraps a java.sql.Driver and forwards every Driver call to it unchanged. The wrapper can stand
 * wherever a Driver is expected and behaves exactly like the module it holds.
 */
package app.veltavio;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

class DriverWrapper implements Driver {

    /**
     * Set once in the constructor. A null module is stored as is, and then every later call throws
     * NullPointerException.
     */
    private final Driver wrappedDriver;

    public DriverWrapper(Driver module) {
        this.wrappedDriver = module;
    }

    public boolean isDriverClass(String className) {
        // Matches the exact runtime class name, so neither a subclass of the wanted driver nor a
        // simple name without its package matches.
        return this.wrappedDriver.getClass().getName().equals(className);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        return this.wrappedDriver.connect(url, info);
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return this.wrappedDriver.acceptsURL(url);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return this.wrappedDriver.getPropertyInfo(url, info);
    }

    @Override
    public int getMajorVersion() {
        return this.wrappedDriver.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return this.wrappedDriver.getMinorVersion();
    }

    @Override
    public boolean jdbcCompliant() {
        return this.wrappedDriver.jdbcCompliant();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return this.wrappedDriver.getParentLogger();
    }
}
