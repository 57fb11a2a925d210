package t3.utils.export.connection;

/**
 * Something the user re-introduces by double-clicking it.
 */
interface ReintroduceListener {

    /**
     * Called when the item is double-clicked.
     */
    void reintroduce();
}
