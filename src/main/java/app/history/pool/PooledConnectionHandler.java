/*
 * Backs each proxy that ConnectionPool.getConnection returns. Closing the proxy hands the real
 * connection back to the pool once, and every other call is forwarded to the real connection by
 * reflection. Exceptions thrown by the real connection are logged and reach the caller unwrapped
 * where possible.
 */
package app.history.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.sql.Connection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pmw.tinylog.Logger;

class PooledConnectionHandler implements InvocationHandler {

    /**
     * The real connection taken from the pool; a new handler is made for each borrow.
     */
    final Connection connection;

    /**
     * A per-proxy flag. compareAndSet lets only the first close return the connection, so a double
     * close cannot put it into the queue twice.
     */
    private final AtomicBoolean closed = new AtomicBoolean();

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        try {
            // closing the proxy hands the connection back to the pool instead of closing it
            if("close".equals(method.getName())) {
                if (!closed.compareAndSet(false, true)) {
                    // close is void, so the proxy discards this 0.
                    return 0;
                }
                try {
                    pool.returnConnection(connection);
                } catch (InterruptedException e) {
                    // The pool's queue has no capacity bound, so the retried put does not wait for
                    // space. The interrupt flag is then restored for the caller.
                    pool.returnConnection(connection);
                    Thread.currentThread().interrupt();
                }
                return 0;
            }
            // Reflection wraps errors from the real connection; they are logged and the original
            // exception is rethrown.
            return method.invoke(connection, args);
        } catch (UndeclaredThrowableException e) {
            Logger.error(e);
            // Only the message of the underlying throwable is kept, not the throwable itself.
            throw new RuntimeException(e.getUndeclaredThrowable().getMessage());
        }catch (InvocationTargetException e){
            Logger.error(e);
            Throwable cause = e.getCause();
            // Exceptions such as SQLException are rethrown as they are; an Error is wrapped in
            // RuntimeException.
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    final ConnectionPool pool;

    PooledConnectionHandler(ConnectionPool pool, Connection connection) {
        this.pool = pool;
        this.connection = connection;
    }
}
