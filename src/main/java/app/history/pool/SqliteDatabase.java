/*
 * Wraps one SQLite file as a DataSource whose getConnection lends, through a ConnectionPool, the
 * single connection opened at construction. The remaining DataSource methods delegate to the
 * underlying SQLiteDataSource. Construction creates the history directory if needed, opens the
 * connection, switches the file to full auto-vacuum and hands close to AppInfo.onShutdown.
 */
package app.history.pool;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

import app.utils.AppInfo;
import app.utils.AppPaths;

public class SqliteDatabase implements DataSource, ConnectionSource {

    /**
     * Shared with DatabaseRegistry, which places bare-named databases here as <name>.db.
     */
    public static final Path historyDir = Path.of(AppPaths.getAppDataDir().toString(), File.separator, "history");
    private final SQLiteDataSource dataSource;
    private final ConnectionPool pool;

    /**
     * Package-private, so instances come from DatabaseRegistry, which keeps one per URL.
     */
    SqliteDatabase(String url) throws SQLException {
        ensureDirectory(historyDir);
        var config = new SQLiteConfig();
        // SQLite's busy timeout is in milliseconds. Integer.MAX_VALUE makes a locked file wait
        // about 24.8 days rather than fail at once as busy.
        config.setBusyTimeout(Integer.MAX_VALUE);
        dataSource = new SQLiteDataSource();
        dataSource.setUrl(url);
        dataSource.setConfig(config);
        Connection connection = dataSource.getConnection();
        enableAutoVacuum(connection);
        pool = new ConnectionPool(connection);
        AppInfo.onShutdown(this::close);
    }


    @Override
    public Connection getConnection() {
        try {
            return pool.getConnection();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return dataSource.getConnection(username, password);
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return dataSource.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        dataSource.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        dataSource.setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return dataSource.getLoginTimeout();
    }

    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return dataSource.getParentLogger();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return dataSource.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return dataSource.isWrapperFor(iface);
    }

    private void ensureDirectory(Path dir) {
        try {
            if (!dir.toFile().exists()) {
                Files.createDirectories(dir);
            }
        }catch (IOException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Delegates to the pool, which closes the connection only if it is idle at that moment.
     */
    void close(){
        this.pool.close();
    }

    private void enableAutoVacuum(Connection create) throws SQLException {
        create.setAutoCommit(false);
        Statement s = create.createStatement();
        // SQLite applies a changed auto_vacuum mode to a file that already has tables only after a
        // VACUUM; on a new file it takes effect when the first table is created.
        s.execute("PRAGMA auto_vacuum=FULL;");
        // The commit is explicit because autocommit was switched off above. The connection enters
        // the pool with autocommit still off.
        create.commit();
    }
}
