/*
 * Checked exception for submitter failures, built from a message or wrapping a cause such as a
 * StoreException.
 */
package t3.storage.executor.error;

public class ExecutorException extends Exception {

    public ExecutorException(String message) {
        super(message);
    }

    public ExecutorException(Throwable exception) {
        super(exception);
    }
}
