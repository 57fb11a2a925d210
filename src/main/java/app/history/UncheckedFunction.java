package app.history;

import java.util.function.Function;

@FunctionalInterface
public interface UncheckedFunction<T, R> {
    R call(T o) throws Exception;

    /**
     * Converts checked exceptions to RuntimeException so the closure can be used as a
     * java.util.function.Function.
     */
    static <T, R> Function<T, R> toFunction(UncheckedFunction<T, R> closure) {
        return (o) -> {
            try {
                return closure.call(o);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }
}
