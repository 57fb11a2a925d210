package app.utils;

/**
 * Supplies a value and may throw anything.
 */
@FunctionalInterface
public interface ThrowingSupplier {
    /**
     * Unlike Supplier, checked exceptions and errors reach the caller unwrapped.
     */
    Object get() throws Throwable;
}
