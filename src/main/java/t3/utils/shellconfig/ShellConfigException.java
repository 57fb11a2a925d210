package t3.utils.shellconfig;

/**
 * Thrown when no usable MongoDB shell is configured for IntelliShell (none chosen, or the chosen
 * one cannot be found).
 */
public class ShellConfigException extends Exception {

    /**
     * Exception is Serializable; a fixed id keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    public ShellConfigException(String message) {
        super(message);
    }

    public ShellConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
