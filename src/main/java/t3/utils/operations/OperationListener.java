package t3.utils.operations;

/**
 * Hears when operations of an {@link OperationManager} start, finish and are removed.
 */
public interface OperationListener {

    /**
     * Called on the thread that started the operation, for child operations too.
     */
    void operationStarted(Operation operation);

    /**
     * Called on the display thread.
     */
    void operationFinished(Operation operation);

    void operationRemoved(Operation operation);

    /**
     * All finished operations were removed at once.
     */
    void finishedCleared();
}
