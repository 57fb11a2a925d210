/*
 * Unchecked exception for failed SQL statements, so callers are not forced to declare or catch it.
 */
package app.veltavio;

public class SqlExecutionException extends RuntimeException {
    public SqlExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public SqlExecutionException(String statement, String details, Throwable cause) {
        // The cause must not be null here; "SELECT 1", cause message "timeout" and details "plan"
        // give "Unable to execute SELECT 1: timeout", a blank line, then "plan".
        super(String.format("Unable to execute %s: %s\n\n%s", statement, cause.getMessage(), details), cause);
    }

    public SqlExecutionException(String message) {
        super(message);
    }
}
