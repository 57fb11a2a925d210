package t3.utils.transfer.jobs;

/**
 * Fails a job's operation when the same job is already running; the run that registered the job
 * keeps its registration.
 */
public class AlreadyRunningException extends RuntimeException {

    /**
     * Unchecked, so it can be handed to an operation's fail without being declared.
     */
    public AlreadyRunningException(String message) {
        super(message);
    }
}
