package t3.eldanex.gui.schema;

/**
 * Receives the messages a schema edit writes while it is applied to documents.
 */
@FunctionalInterface
public interface OperationLogger {

    /**
     * The only method, so a lambda can serve as a logger.
     */
    void log(String message);
}
