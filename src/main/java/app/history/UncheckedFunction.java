package app.history;

import java.util.function.Function;

@FunctionalInterface
public interface UncheckedFunction {
    Object call(Object o) throws Exception;

    /**
     * Converts checked exceptions to RuntimeException so the closure can be used as a
     * java.util.function.Function.
     */
    static Function toFunction(UncheckedFunction closure) {
        return (o) -> {
            try {
                return closure.call(o);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }
}
