/*
 * Unchecked wrapper that keeps the caught exception as its cause.
 */
package app.history.pool;

public class DatabaseException extends RuntimeException{
    public DatabaseException(Exception e) {
        super(e);
    }
}
