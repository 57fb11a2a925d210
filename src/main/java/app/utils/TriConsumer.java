package app.utils;

/**
 * An action on three values.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {

    /**
     * This is like BiConsumer with a third argument. It cannot throw checked exceptions.
     */
    void accept(A a, B b, C c);
}
