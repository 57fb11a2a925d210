/*
 * Lends out a single SQLite connection through a blocking queue. getConnection removes the
 * connection and wraps it in a proxy whose close puts it back, so a second borrower waits until
 * the first closes its proxy. The queue is the only state the pool keeps.
 */
package app.history.pool;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.LinkedBlockingQueue;

import org.pmw.tinylog.Logger;

public class ConnectionPool {

    private final LinkedBlockingQueue idle;

    ConnectionPool(Connection connection) {
        this.idle = new LinkedBlockingQueue();
        this.idle.add(connection);
    }

    /**
     * Blocks in take while the connection is lent out. The caller must close the returned proxy,
     * or later callers wait until interrupted.
     */
    Connection getConnection() throws InterruptedException {
        Connection connection = takeConnection();
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[]{Connection.class}, new PooledConnectionHandler(this, connection));
    }

    void close(){
        try {
           // poll returns null instead of waiting when the connection is lent out, so only an idle
           // connection is closed here.
           Connection connection = (Connection) idle.poll();
           if (connection != null) connection.close();
        } catch (SQLException e) {
            Logger.error(e);
            throw new RuntimeException(e);
        }
    }

    private Connection takeConnection() throws InterruptedException {
        return (Connection)this.idle.take();
    }

    final void returnConnection(Connection connection) throws InterruptedException {
        this.idle.put(connection);
    }
}
