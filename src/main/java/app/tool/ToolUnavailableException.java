package app.tool;

/**
 * An external tool (mongodump, mongorestore, the shell) that cannot be used or run: a bad path, an
 * unsupported version, or a failure to start it.
 */
public class ToolUnavailableException extends RuntimeException {

    public ToolUnavailableException(String message) {
        super(message);
    }

    public ToolUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public ToolUnavailableException(Throwable cause) {
        super(cause);
    }
}
