package t3.utils.operations.ui;

/**
 * Holds the action a button or menu item runs; it is read at click time, so it can be swapped.
 */
class RunnableHolder {
    /**
     * Not final: assigning a new action changes what later clicks run.
     */
    Runnable runnable;

    RunnableHolder(Runnable runnable) {
        this.runnable = runnable;
    }
}
