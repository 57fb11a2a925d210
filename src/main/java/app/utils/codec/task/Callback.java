package app.utils.codec.task;

/**
 * Receives the outcome of a task that ends with one value, such as whether a stored function was
 * saved.
 */
public interface Callback {

    /**
     * The type of value depends on the task, for example whether a stored function was saved.
     */
    void onDone(Object value);
}
