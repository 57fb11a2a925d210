/*
 * Thrown by StorageSubmitter.submit once the submitter is stopped, to reject new batches.
 */
package t3.storage.executor.error;

public class ClosedExecutorException extends ExecutorException {

    public ClosedExecutorException(String message) {
        super(message);
    }
}
