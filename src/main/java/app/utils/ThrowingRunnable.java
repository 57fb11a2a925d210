package app.utils;

/**
 * An action that may throw anything.
 */
@FunctionalInterface
public interface ThrowingRunnable {
    /**
     * Unlike Runnable, checked exceptions and errors reach the caller unwrapped.
     */
    void run() throws Throwable;
}
