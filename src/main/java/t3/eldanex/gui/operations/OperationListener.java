package t3.eldanex.gui.operations;

/**
 * A view that runs operations in the background and hears when the one it started has finished.
 */
public interface OperationListener {

    /**
     * The operation that the view started has finished (successfully or not); called on the user
     * interface thread.
     */
    void onOperationFinished();
}
