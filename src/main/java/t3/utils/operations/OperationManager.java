package t3.utils.operations;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import t3.utils.swt.UiThread;

/**
 * The long-running operations of the application (exports, imports, migrations, copies, data
 * masking), as shown in the operations view. Operations are made with {@link #newOperation()};
 * those without a parent are listed here, and listeners hear when any of them starts, finishes
 * or is removed.
 */
public class OperationManager {

    /**
     * Operations start on worker threads while the view reads this list, hence copy-on-write.
     */
    private final List<Operation> operations = new CopyOnWriteArrayList<>();
    private final List<OperationListener> listeners = new CopyOnWriteArrayList<>();

    public Operation.Builder newOperation() {
        return new Operation.Builder(this);
    }

    public void addListener(OperationListener listener) {
        listeners.add(listener);
    }

    /**
     * The top-level operations, oldest first.
     */
    public List<Operation> getOperations() {
        // The live list is returned, not a copy.
        return operations;
    }

    /**
     * Takes a top-level operation off the list; listeners hear of it.
     */
    public void remove(Operation operation) {
        if (operations.remove(operation)) {
            // Listeners hear of it only when the operation was actually in the list.
            listeners.forEach(l -> l.operationRemoved(operation));
        }
    }

    /**
     * Takes all finished top-level operations off the list; listeners hear of it once.
     */
    public void clearFinished() {
        // Only top-level operations are in this list; finished children stay under their parents.
        operations.removeIf(Operation::isDone);
        // Listeners hear of it even when nothing was removed.
        listeners.forEach(OperationListener::finishedCleared);
    }

    void started(Operation operation) {
        if (operation.isTopLevel()) {
            operations.add(operation);
        }
        // Listeners hear of children too, on the calling thread rather than the display thread.
        listeners.forEach(l -> l.operationStarted(operation));
    }

    /** Operations finish on their worker threads; the listeners (views) hear of it on the display thread. */
    void finished(Operation operation) {
        UiThread.execute(() -> listeners.forEach(l -> l.operationFinished(operation)));
    }
}
