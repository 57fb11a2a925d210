package t3.utils.typescript;

/**
 * Raised when the script engine is not available or a script call fails.
 */
public class TypeScriptException extends Exception {

    public TypeScriptException(String message) {
        super(message);
    }

    /**
     * The cause may be null: createContext passes failureCause even before any failure.
     */
    public TypeScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
