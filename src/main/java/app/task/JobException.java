package app.task;

/**
 * A saved job that can't be read, e.g. because it was saved in an unknown format version.
 */
public class JobException extends RuntimeException {

    public JobException(String message) {
        // Unchecked, so readers of saved jobs need not declare it.
        super(message);
    }
}
