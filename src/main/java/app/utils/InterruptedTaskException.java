package app.utils;

/**
 * Thrown when a task stops because it was interrupted or cancelled by the user.
 */
public class InterruptedTaskException extends RuntimeException {

    /**
     * Unchecked, so it passes out of Callable and Supplier lambdas without being declared.
     */
    public InterruptedTaskException() {
        super("The task was interrupted");
    }

    public InterruptedTaskException(String message) {
        super(message);
    }
}
